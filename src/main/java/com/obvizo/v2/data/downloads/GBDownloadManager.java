package com.obvizo.v2.data.downloads;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads the sound files of favorite items into the app's storage (a "downloads" directory of
 * the files dir, sandbox-prefixed), one at a time, on a background thread. The index of the items
 * downloaded or queued, with the section each came from, is kept in SharedPreferences (item id ->
 * {"item": the item's feed JSON, "section": id, "file": name once complete}) and survives
 * restarts; a download cut by a restart is dropped. A queued item has a reference whose progress
 * is 0-99 while it runs, 100 once complete, -2 when it failed or was cancelled, -1 if unknown.
 * Safe to call from any thread.
 */
public class GBDownloadManager {

	private static final String TAG = GBDownloadManager.class.getSimpleName();
	private static final String PREFERENCES = "GB_DOWNLOADS";

	private static GBDownloadManager sInstance;

	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "GBDownloadManager");
			t.setDaemon(true);
			return t;
		}
	});
	/** Queued item id -> reference; only the running download (one at a time). */
	private final Map<String, Long> mQueue = new HashMap<String, Long>();
	/** Reference -> progress (0-100, -2). */
	private final Map<Long, Integer> mProgress = new HashMap<Long, Integer>();
	private long mLastReference;

	public static synchronized GBDownloadManager instance() {
		if (sInstance == null) {
			sInstance = new GBDownloadManager();
		}
		return sInstance;
	}

	private GBDownloadManager() {
		// Downloads cut by a restart: drop them and their partial file.
		for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
			JSONObject entry = entry(e.getKey());
			if (entry == null || entry.isNull("file")) {
				new File(directory(), e.getKey() + ".part").delete();
				prefs().edit().remove(e.getKey()).apply();
			}
		}
	}

	/**
	 * Starts downloading the item's getDownloadUrl() for the section it comes from; false when
	 * another download is running (or the item has no URL).
	 */
	public synchronized boolean beginDownload(GBItem item, String sectionId) {
		final String url = item instanceof GBSound ? ((GBSound) item).getDownloadUrl() : null;
		if (!mQueue.isEmpty() || url == null || url.length() == 0 || item.getId() == null) {
			return false;
		}
		final String id = item.getId();
		final long ref = ++mLastReference;
		mQueue.put(id, ref);
		mProgress.put(ref, 0);
		try {
			JSONObject entry = new JSONObject().put("item", new JSONObject(itemJson(item))).put("section", sectionId)
					.put("time", System.currentTimeMillis());
			prefs().edit().putString(id, entry.toString()).apply();
		} catch (JSONException e) {
			GBLog.e(TAG, "item not indexed", e);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(id, ref, DataManager.instance().getItemsAbsoluteUrl(url));
			}
		});
		return true;
	}

	/** The download reference of a queued item, -1 when it is not queued. */
	public synchronized long getReferenceOfItemIfInQueue(GBItem item) {
		Long ref = item != null ? mQueue.get(item.getId()) : null;
		return ref != null ? ref : -1;
	}

	/** 0-99 while running, 100 once complete, -2 failed or cancelled, -1 unknown reference. */
	public synchronized int getDownloadProgress(long ref) {
		Integer progress = mProgress.get(ref);
		return progress != null ? progress : -1;
	}

	/** Whether the item's file is here or on its way. */
	public synchronized boolean isItemDownloadedOrDownloading(GBItem item) {
		return item != null && item.getId() != null && entry(item.getId()) != null;
	}

	/** The items downloaded or queued, oldest first, each with the id of the section it came from (a copy). */
	public synchronized Map<GBItem, String> getMediasDownloaded() {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (String id : prefs().getAll().keySet()) {
			JSONObject entry = entry(id);
			if (entry != null) {
				entries.add(entry);
			}
		}
		Collections.sort(entries, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(a.optLong("time"), b.optLong("time"));
			}
		});
		Map<GBItem, String> medias = new LinkedHashMap<GBItem, String>();
		for (JSONObject entry : entries) {
			GBItem item = GBItem.fromJson(entry.optJSONObject("item"));
			if (item != null) {
				medias.put(item, entry.optString("section"));
			}
		}
		return medias;
	}

	/** The player's source for the sound: its downloaded file's path once complete, else its URL. */
	public synchronized String getDataSource(GBSound sound) {
		if (sound == null) {
			return null;
		}
		JSONObject entry = entry(sound.getId());
		if (entry != null && !entry.isNull("file")) {
			File file = new File(directory(), entry.optString("file"));
			if (file.isFile()) {
				return file.getAbsolutePath();
			}
		}
		return DataManager.instance().getItemsAbsoluteUrl(sound.getDownloadUrl());
	}

	/** Cancels the item's download if queued, deletes its file and drops it from the index. */
	public synchronized void deleteItemFromDownloadsDirectory(GBItem item) {
		if (item == null || item.getId() == null) {
			return;
		}
		Long ref = mQueue.remove(item.getId());
		if (ref != null) {
			mProgress.put(ref, -2);
		}
		JSONObject entry = entry(item.getId());
		if (entry != null && !entry.isNull("file")) {
			new File(directory(), entry.optString("file")).delete();
		}
		new File(directory(), item.getId() + ".part").delete();
		prefs().edit().remove(item.getId()).apply();
	}

	// ---------------------------------------------------------------------------------------------

	private void download(String id, long ref, String url) {
		File part = new File(directory(), id + ".part");
		boolean ok = false;
		try {
			directory().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() / 100 == 2) {
				long length = connection.getContentLengthLong();
				long done = 0;
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0 && isQueued(id, ref); ) {
						out.write(buffer, 0, n);
						done += n;
						if (length > 0) {
							setProgress(ref, (int) Math.min(99, done * 100 / length));
						}
					}
				}
				ok = isQueued(id, ref);
			}
			connection.disconnect();
		} catch (Exception e) {
			GBLog.w(TAG, "download failed: " + url + " " + e);
		}
		finish(id, ref, part, ok ? id + extension(url) : null);
	}

	private synchronized boolean isQueued(String id, long ref) {
		Long queued = mQueue.get(id);
		return queued != null && queued == ref;
	}

	private synchronized void setProgress(long ref, int progress) {
		mProgress.put(ref, progress);
	}

	/** Ends a download: the file renamed and indexed when name is given, else dropped. */
	private synchronized void finish(String id, long ref, File part, String name) {
		JSONObject entry = isQueued(id, ref) ? entry(id) : null;
		mQueue.remove(id);
		if (entry != null && name != null && part.renameTo(new File(directory(), name))) {
			try {
				prefs().edit().putString(id, entry.put("file", name).toString()).apply();
			} catch (JSONException e) {
				GBLog.e(TAG, "index not updated", e);
			}
			mProgress.put(ref, 100);
			return;
		}
		part.delete();
		if (entry != null) {
			prefs().edit().remove(id).apply();
		}
		mProgress.put(ref, -2);
	}

	private static String extension(String url) {
		String path = url.replaceAll("[?#].*", "");
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 && name.length() - dot <= 5 ? name.substring(dot) : "";
	}

	/** The item's feed JSON (what a parcel of it carries). */
	private static String itemJson(GBItem item) {
		Parcel parcel = Parcel.obtain();
		try {
			item.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return parcel.readString();
		} finally {
			parcel.recycle();
		}
	}

	private JSONObject entry(String id) {
		String text = prefs().getString(id, null);
		try {
			return text != null ? new JSONObject(text) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	private static SharedPreferences prefs() {
		return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES,
				Context.MODE_PRIVATE);
	}

	private static File directory() {
		return new File(GBApplication.getAppContext().getFilesDir(), GBApplication.getSandboxDirPrefix() + "downloads");
	}
}
