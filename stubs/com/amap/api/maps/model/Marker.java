/*
 * Stand-in for the AMap map SDK's Marker (com.amap.api.maps.model); the map renderer is not
 * rebuilt. Plain stand-in: a marker's position, title, icon and attached object.
 */
package com.amap.api.maps.model;

public final class Marker {

	private LatLng position;
	private String title;
	private final BitmapDescriptor icon;
	private Object object;

	/** Made by AMap.addMarker. */
	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		// Nothing gives a marker a snippet here (MarkerOptions.snippet is not called).
		return null;
	}

	public Object getObject() {
		return object;
	}

	public void setObject(Object object) {
		this.object = object;
	}
}
