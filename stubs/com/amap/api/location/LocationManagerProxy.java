/*
 * Stand-in for the AMap location SDK's entry point (com.amap.api.location.LocationManagerProxy).
 * The AMap location SDK is not rebuilt: this proxy hands on the fixes of Android's own
 * LocationManager (the application context's), each as a new AMapLocation. AMap's network
 * provider "lbs" is asked of LocationManager.NETWORK_PROVIDER; any other name (e.g. "gps") is
 * passed on as it is. Under Robolectric a test feeds a fix with
 * shadowOf(appContext.getSystemService(LocationManager.class)).simulateLocation(fix) for a fix
 * whose provider is "network", then idles the main looper. Robolectric drops a later fix that
 * comes sooner (by getElapsedRealtimeNanos) or nearer than the request's minTime/minDistance.
 * Each getInstance call gives its own proxy; destory() ends only that proxy's requests.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener relay = new Relay(listener);
		relays.put(listener, relay);
		String androidProvider = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		locationManager.requestLocationUpdates(androidProvider, minTime, minDistance, relay);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener relay = relays.remove(listener);
		if (relay != null) {
			locationManager.removeUpdates(relay);
		}
	}

	public void destory() {
		for (LocationListener relay : relays.values()) {
			locationManager.removeUpdates(relay);
		}
		relays.clear();
	}

	private static final class Relay implements LocationListener {
		private final AMapLocationListener listener;

		Relay(AMapLocationListener listener) {
			this.listener = listener;
		}

		@Override
		public void onLocationChanged(Location fix) {
			listener.onLocationChanged(new AMapLocation(fix));
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}
	}
}
