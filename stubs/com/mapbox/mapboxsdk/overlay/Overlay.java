// Stand-in for the Mapbox Android SDK 0.7 (a renderer): something drawn over the map, in the
// order of its index.
package com.mapbox.mapboxsdk.overlay;

public abstract class Overlay {

	private int mOverlayIndex;

	public void setOverlayIndex(int overlayIndex) {
		mOverlayIndex = overlayIndex;
	}
}
