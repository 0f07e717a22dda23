// Stand-in for the Mapbox Android SDK 0.7 (a renderer): tiles read from a downloaded offline
// map database.
package com.mapbox.mapboxsdk.overlay;

import android.content.Context;

import com.mapbox.mapboxsdk.offline.OfflineMapDatabase;
import com.mapbox.mapboxsdk.tileprovider.MapTileLayerBase;

public class OfflineMapTileProvider extends MapTileLayerBase {

	private final OfflineMapDatabase mOfflineMapDatabase;

	public OfflineMapTileProvider(Context context, OfflineMapDatabase offlineMapDatabase) {
		mOfflineMapDatabase = offlineMapDatabase;
	}
}
