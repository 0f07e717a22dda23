package com.obvizo.v2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.cocoahero.android.geojson.GeoJSON;
import com.cocoahero.android.geojson.GeoJSONObject;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Feeds, images, fonts and favorites. Network work runs on background threads through HttpClient2
 * and listeners are answered on the main thread. Settings images, fonts and HTML are returned
 * synchronously (callers use them right away): they are fetched once and kept in memory and in the
 * app cache directory.
 */
public class DataManager {

	private static final String TAG = DataManager.class.getSimpleName();
	private static final String FAVORITES_PREFERENCES = "GB_FAVORITES";
	private static final String GEOLOC_PATTERN = "[GEOLOC]";
	private static final int SYNC_TIMEOUT_SECONDS = 30;

	private static DataManager sInstance;

	private final ExecutorService mNetworkExecutor = Executors.newCachedThreadPool(daemonThreads("DataManager-net"));
	private final ExecutorService mImageExecutor = Executors.newFixedThreadPool(3, daemonThreads("DataManager-img"));

	/** Item images by URL (blurred copies under URL + "#blur"). */
	private final LruCache<String, Bitmap> mImageCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The image key each ImageView waits for; a reused view only shows its last request. */
	private final Map<ImageView, String> mPendingImages = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Map<String, Bitmap> mSettingsBitmaps = new HashMap<String, Bitmap>();
	private final Map<String, Typeface> mTypefaces = new HashMap<String, Typeface>();
	/** The feed items fetched so far, by section id + "/" + item id. */
	private final Map<String, GBItem> mItemCache = new java.util.concurrent.ConcurrentHashMap<String, GBItem>();

	private final Object mPauseLock = new Object();
	private boolean mPauseWork;
	private volatile boolean mAppDeactivated;

	public static synchronized DataManager instance() {
		if (sInstance == null) {
			sInstance = new DataManager();
		}
		return sInstance;
	}

	private DataManager() {
	}

	// ---------------------------------------------------------------------------------------------
	// Feeds

	/**
	 * Loads the first page of a section (subsectionIndex -1) or of one of its subsections. The URL
	 * comes from the settings; a subsection without a URL falls back to the section's.
	 */
	public void getItems(IDataManager listener, String sectionId, int subsectionIndex, boolean isRefresh) {
		String url = null;
		if (subsectionIndex >= 0) {
			url = Settings.getGbsettingsSectionsSubsectionsContentUrl(sectionId, subsectionIndex);
		}
		if (!Utils.isStringValid(url)) {
			url = Settings.getGbsettingsSectionsContentUrl(sectionId);
		}
		getItems(listener, url, sectionId, subsectionIndex, isRefresh, false, true, false);
	}

	/**
	 * Loads one feed page from url (relative URLs are resolved against the app base URL; a left-over
	 * [GEOLOC] is stripped). isRTLM is echoed in the container; the other flags only describe the
	 * request (first load / section content / search) and change nothing in the fetch.
	 */
	public void getItems(final IDataManager listener, String url, String sectionId, int subsectionIndex,
			boolean isRefresh, final boolean isRTLM, boolean isSectionContent, boolean isSearch) {
		if (!Utils.isStringValid(url)) {
			GBLog.w(TAG, "no feed URL for section " + sectionId + "/" + subsectionIndex);
			answer(listener, null);
			return;
		}
		final String feedUrl = getItemsAbsoluteUrl(url.replace(GEOLOC_PATTERN, ""));
		mNetworkExecutor.execute(() -> answer(listener, cache(sectionId, fetchItems(feedUrl, isRTLM))));
	}

	/**
	 * Like getItems with a URL, after replacing [GEOLOC] with "lat,lng" of the last known device
	 * location (or removing it when none is known).
	 */
	public void getItemsByGeoloc(IDataManager listener, String url, String sectionId, int subsectionIndex,
			boolean isRefresh, boolean isRTLM, boolean isSectionContent) {
		if (url != null) {
			Location location = GBGeolocManager.getInstance().getLastLocation();
			String geoloc = location != null ? location.getLatitude() + "," + location.getLongitude() : "";
			url = url.replace(GEOLOC_PATTERN, geoloc);
		}
		getItems(listener, url, sectionId, subsectionIndex, isRefresh, isRTLM, isSectionContent, false);
	}

	/** An item of a feed fetched for sectionId (detail screens get item ids only); null if none. */
	public GBItem getCachedItem(String sectionId, String itemId) {
		return mItemCache.get(sectionId + "/" + itemId);
	}

	private IDataManager.ItemsContainer cache(String sectionId, IDataManager.ItemsContainer container) {
		for (int i = 0; container != null && i < container.items.size(); i++) {
			GBItem item = container.items.get(i);
			mItemCache.put(sectionId + "/" + item.getId(), item);
		}
		return container;
	}

	/** True once a feed answered {"deactivated": true}, until a feed answers normally again. */
	public boolean isAppDeactivate() {
		return mAppDeactivated;
	}

	/** An absolute URL as is; a relative one (with or without leading "/") prefixed by the app base URL. */
	public String getItemsAbsoluteUrl(String url) {
		if (!Utils.isStringValid(url) || url.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
			return url;
		}
		String base = GBApplication.getAppBaseUrl();
		if (base == null) {
			return url;
		}
		if (base.endsWith("/")) {
			base = base.substring(0, base.length() - 1);
		}
		return base + (url.startsWith("/") ? url : "/" + url);
	}

	/**
	 * The page at url, fetched synchronously (callable on the main thread). The last good copy is
	 * kept on disk and served when the network fails; "" when there is nothing.
	 */
	public String getHTML(String url) {
		if (!Utils.isStringValid(url)) {
			return "";
		}
		String text = fetchText(getItemsAbsoluteUrl(url));
		return text != null ? text : "";
	}

	/** Downloads and parses a GeoJSON document; blocking, to be called off the main thread. */
	public GeoJSONObject getGeojson(String url) throws IOException, JSONException {
		if (!Utils.isStringValid(url)) {
			throw new IOException("no GeoJSON URL");
		}
		String text = fetchText(getItemsAbsoluteUrl(url));
		if (text == null) {
			throw new IOException("GeoJSON not retrieved: " + url);
		}
		return GeoJSON.parse(text);
	}

	private IDataManager.ItemsContainer fetchItems(String url, boolean isRTLM) {
		HttpResult result = HttpClient2.instance().get(url);
		JSONObject json = null;
		try {
			json = new JSONObject(result.getText());
		} catch (JSONException e) {
			// Not JSON: handled below.
		}
		if (json != null && json.optBoolean("deactivated", false)) {
			GBLog.w(TAG, "app deactivated");
			mAppDeactivated = true;
			return null;
		}
		if (!result.is2XX() || json == null) {
			GBLog.w(TAG, "feed not retrieved (" + result.getStatusCode() + ") or not JSON: " + url);
			return null;
		}
		mAppDeactivated = false;
		IDataManager.ItemsContainer container = new IDataManager.ItemsContainer();
		JSONArray items = json.optJSONArray("items");
		for (int i = 0; items != null && i < items.length(); i++) {
			GBItem item = GBItem.fromJson(items.optJSONObject(i));
			if (item != null) {
				container.items.add(item);
			}
		}
		String nextPage = json.isNull("next_page") ? null : json.optString("next_page");
		container.nextPage = Utils.isStringValid(nextPage) ? nextPage : null;
		container.isRTLM = isRTLM;
		container.infos = GBItem.infosFromJson(json.optJSONObject("infos"));
		return container;
	}

	/** Calls the listener on the main thread: itemsRetrieved, or itemsNotRetrieved when container is null. */
	private void answer(final IDataManager listener, final IDataManager.ItemsContainer container) {
		if (listener == null) {
			return;
		}
		postToMain(() -> {
			if (container != null) {
				listener.itemsRetrieved(container);
			} else {
				listener.itemsNotRetrieved();
			}
		});
	}

	private static void postToMain(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	// ---------------------------------------------------------------------------------------------
	// Item images

	public void loadItemImage(String url, ImageView view, Bitmap placeholder) {
		loadItemImage(url, view, placeholder, false, false, false);
	}

	/**
	 * Shows placeholder (when not null) in view, then the image at url once downloaded (in the
	 * background, held while setPauseWork(true)). blur shows a blurred copy. The two other flags
	 * are accepted for the callers and change nothing.
	 */
	public void loadItemImage(String url, final ImageView view, Bitmap placeholder, boolean flag1, boolean flag2, final boolean blur) {
		if (view == null) {
			return;
		}
		if (placeholder != null) {
			view.setImageBitmap(placeholder);
		}
		if (!Utils.isStringValid(url)) {
			mPendingImages.remove(view);
			return;
		}
		final String absoluteUrl = getItemsAbsoluteUrl(url);
		final String key = blur ? absoluteUrl + "#blur" : absoluteUrl;
		Bitmap cached = mImageCache.get(key);
		if (cached != null) {
			mPendingImages.remove(view);
			view.setImageBitmap(cached);
			return;
		}
		mPendingImages.put(view, key);
		mImageExecutor.execute(() -> {
			waitIfPaused();
			if (!key.equals(mPendingImages.get(view))) {
				return;
			}
			File file = downloadToCache(absoluteUrl);
			Bitmap bitmap = file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
			if (bitmap == null) {
				return;
			}
			if (blur) {
				bitmap = blur(bitmap);
			}
			mImageCache.put(key, bitmap);
			final Bitmap result = bitmap;
			postToMain(() -> {
				if (key.equals(mPendingImages.get(view))) {
					mPendingImages.remove(view);
					view.setImageBitmap(result);
				}
			});
		});
	}

	/**
	 * Downloads the image at url into the app cache (once) and answers
	 * listener.imageRetrieved(photoId, file's absolute path) on the main thread. Nothing is answered
	 * on failure. The size arguments are accepted for the callers; the file is not resized.
	 */
	public void getItemPhoto(final String photoId, String url, final IDataManager.ImageListener listener, int width, int height) {
		if (listener == null || !Utils.isStringValid(url)) {
			return;
		}
		final String absoluteUrl = getItemsAbsoluteUrl(url);
		mNetworkExecutor.execute(() -> {
			final File file = downloadToCache(absoluteUrl);
			if (file != null) {
				postToMain(() -> listener.imageRetrieved(photoId, file.getAbsolutePath()));
			}
		});
	}

	/** Holds (true) or releases (false) the background item image loading, e.g. during an animation. */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseLock) {
			mPauseWork = pauseWork;
			if (!pauseWork) {
				mPauseLock.notifyAll();
			}
		}
	}

	private void waitIfPaused() {
		synchronized (mPauseLock) {
			while (mPauseWork) {
				try {
					mPauseLock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	/** A cheap blur: scaled down to 1/8 and back up with filtering. */
	private static Bitmap blur(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / 8), Math.max(1, height / 8), true);
		return Bitmap.createScaledBitmap(small, width, height, true);
	}

	// ---------------------------------------------------------------------------------------------
	// Settings images, fonts, resources

	/** The settings image at url (fetched synchronously once, then cached); null for a null URL or on failure. */
	public Bitmap getSettingsBitmap(String url) {
		if (!Utils.isStringValid(url)) {
			return null;
		}
		synchronized (mSettingsBitmaps) {
			Bitmap bitmap = mSettingsBitmaps.get(url);
			if (bitmap != null) {
				return bitmap;
			}
		}
		File file = fetchFile(getItemsAbsoluteUrl(url));
		Bitmap bitmap = file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
		if (bitmap != null) {
			synchronized (mSettingsBitmaps) {
				mSettingsBitmaps.put(url, bitmap);
			}
		}
		return bitmap;
	}

	/** getSettingsBitmap as a drawable; null when there is no image. */
	public Drawable getSettingsDrawable(String url) {
		Bitmap bitmap = getSettingsBitmap(url);
		return bitmap != null ? new BitmapDrawable(GBApplication.getAppResources(), bitmap) : null;
	}

	/** The settings image at imageUrl if there is one, else a plain drawable of color. */
	public static Drawable getDefaultDrawable(String imageUrl, int color) {
		Drawable drawable = instance().getSettingsDrawable(imageUrl);
		return drawable != null ? drawable : new ColorDrawable(color);
	}

	/** The font file at url (downloaded once into the cache); Typeface.DEFAULT for no URL or on failure. */
	public Typeface getTypeface(String url) {
		if (!Utils.isStringValid(url)) {
			return Typeface.DEFAULT;
		}
		synchronized (mTypefaces) {
			Typeface typeface = mTypefaces.get(url);
			if (typeface != null) {
				return typeface;
			}
		}
		File file = fetchFile(getItemsAbsoluteUrl(url));
		if (file == null) {
			return Typeface.DEFAULT;
		}
		Typeface typeface;
		try {
			typeface = Typeface.createFromFile(file);
		} catch (RuntimeException e) {
			GBLog.w(TAG, "bad font file: " + url + " (" + e + ")");
			typeface = Typeface.DEFAULT;
		}
		synchronized (mTypefaces) {
			mTypefaces.put(url, typeface);
		}
		return typeface;
	}

	public Bitmap getBitmapFromResources(int drawableRes) {
		return BitmapFactory.decodeResource(GBApplication.getAppResources(), drawableRes);
	}

	/** The text of a raw resource (UTF-8); "" if it cannot be read. */
	public String getStringFromResources(int rawRes) {
		try {
			return new String(HttpClient2.readFully(GBApplication.getAppResources().openRawResource(rawRes)), "UTF-8");
		} catch (IOException | RuntimeException e) {
			GBLog.e(TAG, "raw resource not read: " + rawRes, e);
			return "";
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Favorites (kept in SharedPreferences: item id -> section id)

	public void addFavorite(GBItem item, String sectionId) {
		if (item != null && item.getId() != null) {
			getFavorites().edit().putString(item.getId(), sectionId != null ? sectionId : "").apply();
		}
	}

	public void deleteFavorite(GBItem item) {
		if (item != null && item.getId() != null) {
			getFavorites().edit().remove(item.getId()).apply();
		}
	}

	public boolean isFavorite(GBItem item) {
		return item != null && item.getId() != null && getFavorites().contains(item.getId());
	}

	private SharedPreferences getFavorites() {
		return GBApplication.getAppContext().getSharedPreferences(
				GBApplication.getSandboxDirPrefix() + FAVORITES_PREFERENCES, Context.MODE_PRIVATE);
	}

	// ---------------------------------------------------------------------------------------------
	// Downloads and cache

	/** The cached copy of url, downloaded first if needed; blocking (safe on the main thread); null on failure. */
	private File fetchFile(final String url) {
		return runBlocking(() -> downloadToCache(url));
	}

	/** The text at url, fresh when possible, else the last cached copy; blocking; null if none. */
	private String fetchText(final String url) {
		return runBlocking(() -> {
			File file = cacheFile(url);
			HttpResult result = HttpClient2.instance().get(url);
			if (result.is2XX()) {
				writeFile(file, result.getBody());
				return result.getText();
			}
			return file.exists() ? new String(HttpClient2.readFully(new FileInputStream(file)), "UTF-8") : null;
		});
	}

	/** The cached file of url, downloaded on the calling thread if not there yet; null on failure. */
	private File downloadToCache(String url) {
		File file = cacheFile(url);
		if (file.length() > 0) {
			return file;
		}
		HttpResult result = HttpClient2.instance().get(url);
		if (!result.is2XX() || result.getBody().length == 0) {
			GBLog.w(TAG, "not downloaded (" + result.getStatusCode() + "): " + url);
			return null;
		}
		try {
			writeFile(file, result.getBody());
			return file;
		} catch (IOException e) {
			GBLog.e(TAG, "not cached: " + url, e);
			return null;
		}
	}

	/**
	 * Runs task here, or, on the main thread (where network is not allowed), on a background thread
	 * while waiting for it. Null on failure.
	 */
	private <T> T runBlocking(Callable<T> task) {
		try {
			if (Looper.myLooper() != Looper.getMainLooper()) {
				return task.call();
			}
			return mNetworkExecutor.submit(task).get(SYNC_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		} catch (Exception e) {
			GBLog.e(TAG, "blocking fetch failed", e);
			return null;
		}
	}

	private static File cacheFile(String url) {
		File dir = new File(GBApplication.getAppContext().getCacheDir(), "gbdata");
		dir.mkdirs();
		return new File(dir, md5(url));
	}

	/** Writes through a temporary file, so that a reader never sees half a file. */
	private static void writeFile(File file, byte[] data) throws IOException {
		File tmp = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		if (!tmp.renameTo(file)) {
			tmp.delete();
		}
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException | IOException e) {
			return Integer.toHexString(s.hashCode());
		}
	}

	private static ThreadFactory daemonThreads(final String name) {
		return runnable -> {
			Thread thread = new Thread(runnable, name);
			thread.setDaemon(true);
			return thread;
		};
	}
}
