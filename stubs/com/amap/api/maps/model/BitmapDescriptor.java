/*
 * Stand-in for the AMap map SDK's BitmapDescriptor (com.amap.api.maps.model); the map renderer is
 * not rebuilt. Plain stand-in: a default marker picture, known by its hue.
 */
package com.amap.api.maps.model;

public final class BitmapDescriptor {

	final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
