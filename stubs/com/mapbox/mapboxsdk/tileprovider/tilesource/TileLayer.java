// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a source of tiles, its box (null when
// unknown) and zoom range.
package com.mapbox.mapboxsdk.tileprovider.tilesource;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

public class TileLayer {

	protected BoundingBox mBoundingBox;
	protected float mMinimumZoomLevel = 0;
	protected float mMaximumZoomLevel = 22;

	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}

	public float getMinimumZoomLevel() {
		return mMinimumZoomLevel;
	}

	public float getMaximumZoomLevel() {
		return mMaximumZoomLevel;
	}
}
