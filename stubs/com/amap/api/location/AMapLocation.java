/*
 * Stand-in for the AMap location SDK's fix type (com.amap.api.location.AMapLocation). The AMap
 * location SDK is not rebuilt: this is a plain android.location.Location, copied from the fix
 * Android's LocationManager delivered.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	AMapLocation(Location fix) {
		super(fix);
	}
}
