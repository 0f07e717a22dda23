// Stand-in for the Mapbox Android SDK 0.7 (a renderer): the tiles of a provider drawn over the map.
package com.mapbox.mapboxsdk.overlay;

import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;

public class TilesOverlay extends Overlay {

	private final MapTileLayerBase mTileProvider;
	private boolean mDrawLoadingTile = true;

	public TilesOverlay(MapTileLayerBase tileProvider) {
		mTileProvider = tileProvider;
	}

	public void setDrawLoadingTile(boolean drawLoadingTile) {
		mDrawLoadingTile = drawLoadingTile;
	}
}
