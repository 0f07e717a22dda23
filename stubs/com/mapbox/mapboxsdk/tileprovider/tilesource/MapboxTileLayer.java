// Stand-in for the Mapbox Android SDK 0.7 (a renderer): the online tiles of a Mapbox map id. It
// fetches nothing (its box stays unknown).
package com.mapbox.mapboxsdk.tileprovider.tilesource;

public class MapboxTileLayer extends TileLayer {

	private final String mMapId;

	public MapboxTileLayer(String mapId) {
		mMapId = mapId;
	}
}
