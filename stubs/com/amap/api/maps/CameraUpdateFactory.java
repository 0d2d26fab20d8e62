/*
 * Stand-in for the AMap map SDK's CameraUpdateFactory (com.amap.api.maps); the map renderer is not
 * rebuilt. Plain stand-in.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(CameraPosition position) {
		return new CameraUpdate(position);
	}
}
