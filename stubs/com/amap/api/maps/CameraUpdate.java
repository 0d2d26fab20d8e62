/*
 * Stand-in for the AMap map SDK's camera move (com.amap.api.maps.CameraUpdate); the map renderer
 * is not rebuilt. Plain stand-in: it holds the camera position to move to.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
