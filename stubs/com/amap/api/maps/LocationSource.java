/*
 * Stand-in for the AMap map SDK's LocationSource (com.amap.api.maps); the map renderer is not
 * rebuilt. Plain stand-in: the interface a my-location source implements.
 */
package com.amap.api.maps;

public interface LocationSource {

	void activate(OnLocationChangedListener listener);

	void deactivate();

	/** Only its type is used: the callers take it as a parameter and never call it. */
	interface OnLocationChangedListener {
	}
}
