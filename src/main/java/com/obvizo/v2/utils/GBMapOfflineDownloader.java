/*
 * Builds an offline copy of a Mapbox map: beginDownloadingMapID gathers the TileJSON, marker and
 * tile URLs into one ordered set, then a background thread fetches them one by one into a SQLite
 * database under a partial name and renames it to the map id only when every request succeeded. A
 * single app-wide instance keeps the complete databases found at startup plus each newly finished
 * one, and guards that list and the state flag with its own monitor. The state flag lets one
 * download run at a time. Listeners are called without the lock held: the start callbacks on the
 * caller's thread, the rest on the download thread.
 */
package com.obvizo.v2.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mapbox.mapboxsdk.geometry.CoordinateRegion;
import com.mapbox.mapboxsdk.offline.OfflineMapDatabase;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Downloads a Mapbox map for offline use, after the Mapbox SDK's OfflineMapDownloader: the map's
 * metadata and markers, the tiles of a region between two zoom levels and the tiles of path boxes
 * between two others, into a SQLite database named after the map id (written as "ID-PARTIAL",
 * renamed when complete) whose metadata holds the region (region_latitude, region_longitude and
 * their _delta). One download at a time; the listeners are called from the download thread.
 */
public class GBMapOfflineDownloader {

	private static final String TAG = GBMapOfflineDownloader.class.getSimpleName();
	private static final String TILES_URL = "https://a.tiles.mapbox.com/v4/";
	/**
	 * Marks an unfinished database; the constructor skips names containing it, and download
	 * renames it away on success.
	 */
	private static final String PARTIAL = "-PARTIAL";

	public enum MBXGBMapOfflineDownloaderState {
		MBXGBMapOfflineDownloaderStateAvailable, MBXGBMapOfflineDownloaderStateRunning
	}

	public interface GBMapOfflineMapDownloaderListener {
		void stateChanged(MBXGBMapOfflineDownloaderState newState);

		void initialCountOfFiles(Integer numberOfFiles);

		void progressUpdate(Integer numberOfFilesWritten, Integer numberOfFilesExpected);

		void httpStatusError(Throwable error);

		void completionOfOfflineDatabaseMap(OfflineMapDatabase offlineMapDatabase);

		void completionOfDownloadWithErrors();
	}

	private static GBMapOfflineDownloader sInstance;

	private final Context mContext;
	/**
	 * Copy-on-write, so the download thread can iterate while another thread adds a listener.
	 */
	private final List<GBMapOfflineMapDownloaderListener> mListeners = new CopyOnWriteArrayList<GBMapOfflineMapDownloaderListener>();
	private final ArrayList<OfflineMapDatabase> mMutableOfflineMapDatabases = new ArrayList<OfflineMapDatabase>();
	private MBXGBMapOfflineDownloaderState mState = MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable;

	public static synchronized GBMapOfflineDownloader getOfflineMapDownloader(Context context) {
		if (sInstance == null) {
			// The application context keeps the singleton from holding on to an activity.
			sInstance = new GBMapOfflineDownloader(context.getApplicationContext());
		}
		return sInstance;
	}

	/** The maps downloaded before: the app's complete databases (it keeps no other). */
	private GBMapOfflineDownloader(Context context) {
		mContext = context;
		for (String name : context.databaseList()) {
			// Also skips SQLite side files such as "ID-journal"; String.matches must match the
			// whole name.
			if (!name.contains(PARTIAL) && !name.matches(".*-(journal|wal|shm)")) {
				mMutableOfflineMapDatabases.add(new OfflineMapDatabase(context, name));
			}
		}
	}

	/**
	 * Only complete databases are in the list, so a map still downloading gives false.
	 */
	public synchronized boolean isMapIdAlreadyAnOfflineMapDatabase(String mapId) {
		for (OfflineMapDatabase db : mMutableOfflineMapDatabases) {
			if (db.getMapID().equals(mapId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands out the field itself, so callers see the entries added when later downloads finish.
	 */
	public synchronized ArrayList<OfflineMapDatabase> getMutableOfflineMapDatabases() {
		return mMutableOfflineMapDatabases;
	}

	public void addOfflineMapDownloaderListener(GBMapOfflineMapDownloaderListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Starts downloading mapId (its TileJSON if includeMetadata, its markers if includeMarkers, the
	 * tiles of region at zoom minZ..maxZ and of each path region at pathMinZ..pathMaxZ); ignored
	 * while a download runs.
	 */
	public void beginDownloadingMapID(final String mapId, final CoordinateRegion region, int minZ, int maxZ, boolean includeMetadata,
			boolean includeMarkers, List<CoordinateRegion> pathRegions, int pathMinZ, int pathMaxZ) {
		// Check and set under one lock, so two simultaneous calls cannot both start a download.
		synchronized (this) {
			if (mState != MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable) {
				GBLog.w(TAG, "a download is running: " + mapId + " ignored");
				return;
			}
			mState = MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateRunning;
		}
		String token = "access_token=" + CommonConstants.MAPBOX_ACCESSTOKEN;
		// A LinkedHashSet drops duplicates, such as tiles where a path box overlaps the region at
		// the same zoom. It keeps insertion order, so metadata and markers are fetched first, and
		// the size sent to initialCountOfFiles equals the number of fetches.
		final Set<String> urls = new LinkedHashSet<String>();
		if (includeMetadata) {
			urls.add(TILES_URL + mapId + ".json?secure&" + token);
		}
		if (includeMarkers) {
			urls.add(TILES_URL + mapId + "/features.json?" + token);
		}
		addTileUrls(urls, mapId, region, minZ, maxZ, token);
		for (CoordinateRegion pathRegion : pathRegions) {
			addTileUrls(urls, mapId, pathRegion, pathMinZ, pathMaxZ, token);
		}
		for (GBMapOfflineMapDownloaderListener listener : mListeners) {
			listener.stateChanged(MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateRunning);
			listener.initialCountOfFiles(urls.size());
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Copied into a list for indexed access by position.
				OfflineMapDatabase db = download(mapId, region, new ArrayList<String>(urls));
				// State returns to Available before listeners are told, so a listener may start
				// another download from its callback.
				synchronized (GBMapOfflineDownloader.this) {
					if (db != null) {
						mMutableOfflineMapDatabases.add(db);
					}
					mState = MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable;
				}
				for (GBMapOfflineMapDownloaderListener listener : mListeners) {
					listener.stateChanged(MBXGBMapOfflineDownloaderState.MBXGBMapOfflineDownloaderStateAvailable);
					if (db != null) {
						listener.completionOfOfflineDatabaseMap(db);
					} else {
						listener.completionOfDownloadWithErrors();
					}
				}
			}
		}, TAG).start();
	}

	/** Writes every URL's answer into the map's database; stops at the first failure (then null). */
	private OfflineMapDatabase download(String mapId, CoordinateRegion region, List<String> urls) {
		File partial = mContext.getDatabasePath(mapId + PARTIAL);
		// Removes a partial file left by an earlier failed run, so the CREATE TABLE statements
		// below do not meet existing tables.
		mContext.deleteDatabase(partial.getName());
		partial.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(partial, null);
		boolean complete = false;
		try {
			db.execSQL("CREATE TABLE metadata (name TEXT UNIQUE, value TEXT)");
			db.execSQL("CREATE TABLE resources (url TEXT UNIQUE, status INTEGER, data BLOB)");
			putMetadata(db, "region_latitude", region.getCenter().getLatitude());
			putMetadata(db, "region_longitude", region.getCenter().getLongitude());
			putMetadata(db, "region_latitude_delta", region.getSpan().getLatitudeSpan());
			putMetadata(db, "region_longitude_delta", region.getSpan().getLongitudeSpan());
			// Progress counts are 1-based: after the third of ten inserts, listeners get 3 and 10.
			for (int i = 0; i < urls.size(); i++) {
				HttpResult result = HttpClient2.instance().get(urls.get(i));
				if (!result.is2XX()) {
					for (GBMapOfflineMapDownloaderListener listener : mListeners) {
						listener.httpStatusError(new IOException("HTTP " + result.getStatusCode() + ": " + urls.get(i)));
					}
					// The finally block still runs, closing the database and deleting the partial
					// file because complete is false.
					return null;
				}
				ContentValues values = new ContentValues();
				values.put("url", urls.get(i));
				values.put("status", result.getStatusCode());
				values.put("data", result.getBody());
				// A duplicate URL or SQL error throws android.database.SQLException, a
				// RuntimeException caught below.
				db.insertOrThrow("resources", null, values);
				for (GBMapOfflineMapDownloaderListener listener : mListeners) {
					listener.progressUpdate(i + 1, urls.size());
				}
			}
			complete = true;
		} catch (RuntimeException e) {
			GBLog.e(TAG, "offline map not written: " + mapId, e);
			return null;
		} finally {
			db.close();
			if (!complete) {
				mContext.deleteDatabase(partial.getName());
			}
		}
		// Clears an earlier complete copy of the same map so the rename target is free.
		mContext.deleteDatabase(mapId);
		if (!partial.renameTo(mContext.getDatabasePath(mapId))) {
			GBLog.e(TAG, "offline map not renamed: " + mapId);
			return null;
		}
		return new OfflineMapDatabase(mContext, mapId);
	}

	private static void putMetadata(SQLiteDatabase db, String name, double value) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		// Stored as text; 48.5 becomes "48.5".
		values.put("value", String.valueOf(value));
		db.insertOrThrow("metadata", null, values);
	}

	/** The URLs of the tiles (Web Mercator grid, "@2x" PNG) covering region at zoom minZ..maxZ. */
	private static void addTileUrls(Set<String> urls, String mapId, CoordinateRegion region, int minZ, int maxZ, String token) {
		// The box comes from centre and span: centre latitude 10 with span 4 gives south 8 and
		// north 12.
		double south = region.getCenter().getLatitude() - region.getSpan().getLatitudeSpan() / 2;
		double north = south + region.getSpan().getLatitudeSpan();
		double west = region.getCenter().getLongitude() - region.getSpan().getLongitudeSpan() / 2;
		double east = west + region.getSpan().getLongitudeSpan();
		for (int z = minZ; z <= maxZ; z++) {
			// The grid has 2^z tiles per side, so each extra zoom level roughly quadruples the
			// tile URLs for the same box.
			int tiles = 1 << z;
			for (int x = tileX(west, tiles); x <= tileX(east, tiles); x++) {
				// Rows run from north to south because Web Mercator tile rows grow southward, so
				// tileY(north) is never above tileY(south).
				for (int y = tileY(north, tiles); y <= tileY(south, tiles); y++) {
					urls.add(String.format(Locale.US, "%s%s/%d/%d/%d@2x.png?%s", TILES_URL, mapId, z, x, y, token));
				}
			}
		}
	}

	private static int tileX(double longitude, int tiles) {
		// Longitude 0 at zoom 1 (2 tiles) gives (0 + 180) / 360 * 2 = 1. Longitude 180 would give
		// 2 and is clamped to 1.
		return Math.max(0, Math.min(tiles - 1, (int) Math.floor((longitude + 180) / 360 * tiles)));
	}

	private static int tileY(double latitude, int tiles) {
		double rad = Math.toRadians(latitude);
		// Latitude 0 gives tiles / 2, for example 2 of 4 at zoom 2. Near the poles the value
		// leaves the grid and the clamp brings it back to 0 or tiles - 1.
		double y = (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * tiles;
		return Math.max(0, Math.min(tiles - 1, (int) Math.floor(y)));
	}
}
