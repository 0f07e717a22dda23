// Stand-in for the Mapbox Android SDK 0.7 (a renderer): the tile layers a map draws, the first one
// at the bottom.
package com.mapbox.mapboxsdk.tileprovider;

import com.mapbox.mapboxsdk.geometry.BoundingBox;
import com.mapbox.mapboxsdk.tileprovider.tilesource.TileLayer;

import java.util.ArrayList;
import java.util.List;

public class MapTileLayerBase {

	private final List<TileLayer> mTileLayers = new ArrayList<TileLayer>();

	protected MapTileLayerBase() {
	}

	public MapTileLayerBase(TileLayer baseLayer) {
		mTileLayers.add(baseLayer);
	}

	/** Stacks layer on the others. */
	public void addTileSource(TileLayer layer) {
		mTileLayers.add(layer);
	}

	/** The box of the first layer that knows one (an online layer does not: its TileJSON is not fetched); null if none. */
	public BoundingBox getBoundingBox() {
		for (TileLayer layer : mTileLayers) {
			if (layer.getBoundingBox() != null) {
				return layer.getBoundingBox();
			}
		}
		return null;
	}

	public float getMinimumZoomLevel() {
		return mTileLayers.get(0).getMinimumZoomLevel();
	}

	public float getMaximumZoomLevel() {
		return mTileLayers.get(0).getMaximumZoomLevel();
	}
}
