// Stand-in for the Mapbox Android SDK 0.7 (a renderer): the tiles of an MBTiles file from the
// assets, copied to the cache; its box and zoom range are read from the file's metadata.
package com.mapbox.mapboxsdk.tileprovider.tilesource;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.geometry.BoundingBox;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class MBTilesLayer extends TileLayer {

	public MBTilesLayer(Context context, String assetName) {
		File file = new File(context.getCacheDir(), assetName);
		try {
			if (!file.exists()) {
				try (InputStream in = context.getAssets().open(assetName); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalArgumentException("no MBTiles asset " + assetName, e);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT name, value FROM metadata", null)) {
			while (c.moveToNext()) {
				String value = c.getString(1);
				if ("bounds".equals(c.getString(0))) {
					String[] wsen = value.split(",");
					mBoundingBox = new BoundingBox(Double.parseDouble(wsen[3]), Double.parseDouble(wsen[2]),
							Double.parseDouble(wsen[1]), Double.parseDouble(wsen[0]));
				} else if ("minzoom".equals(c.getString(0))) {
					mMinimumZoomLevel = Float.parseFloat(value);
				} else if ("maxzoom".equals(c.getString(0))) {
					mMaximumZoomLevel = Float.parseFloat(value);
				}
			}
		} finally {
			db.close();
		}
	}
}
