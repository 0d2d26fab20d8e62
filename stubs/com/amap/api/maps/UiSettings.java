/*
 * Stand-in for the AMap map SDK's UiSettings (com.amap.api.maps); the map renderer is not rebuilt.
 * Plain stand-in: it keeps the settings it is given.
 */
package com.amap.api.maps;

public class UiSettings {

	private boolean compassEnabled;
	private boolean scaleControlsEnabled;

	UiSettings() {
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}
}
