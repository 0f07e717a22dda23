// Stand-in for the Mapbox Android SDK 0.7 (a renderer): a map downloaded for offline use, the
// app's SQLite database named after the map id; its metadata is read from the file.
package com.mapbox.mapboxsdk.offline;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class OfflineMapDatabase {

	private final String mMapID;
	private final String mPath;

	public OfflineMapDatabase(Context context, String mapID) {
		mMapID = mapID;
		mPath = context.getDatabasePath(mapID).getPath();
	}

	public String getMapID() {
		return mMapID;
	}

	/** The metadata value of name, null if none. */
	public String sqliteMetadataForName(String name) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor c = db.rawQuery("SELECT value FROM metadata WHERE name = ?", new String[] { name })) {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
