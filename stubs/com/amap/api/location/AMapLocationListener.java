/*
 * Stand-in for the AMap location SDK's listener (com.amap.api.location.AMapLocationListener): an
 * android.location.LocationListener that also takes AMapLocation fixes. Plain stand-in; the SDK
 * is not rebuilt.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);

	void onLocationChanged(Location location);

	void onProviderDisabled(String provider);

	void onProviderEnabled(String provider);

	void onStatusChanged(String provider, int status, Bundle extras);
}
