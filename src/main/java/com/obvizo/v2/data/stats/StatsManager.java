package com.obvizo.v2.data.stats;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;

import java.util.HashSet;
import java.util.Set;

/**
 * Usage statistics: the foreground session (tracking), page views, events and item views, which
 * are logged, and the push registration choice, kept in the stats preferences. There is one
 * manager per running application.
 */
public class StatsManager {

	private static final String TAG = StatsManager.class.getSimpleName();

	/** Boolean key in the stats preferences: the user wants push notifications. */
	private static final String PUSH_REGISTERED = "PUSH_REGISTERED";

	private static StatsManager sInstance;

	private final Context mContext;
	private boolean mTracking;
	/** Epoch ms of the last stopTracking, 0 if the app never went to background. */
	private long mTimeInBackground;
	/** Ids of the items already counted in the current session. */
	private final Set<String> mItemsSeen = new HashSet<String>();

	private StatsManager(Context context) {
		mContext = context;
	}

	public static synchronized StatsManager getInstance() {
		Context app = GBApplication.getAppContext();
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new StatsManager(app);
		}
		return sInstance;
	}

	/** Whether a session is running (some counted activity is started). */
	public boolean getIfStatManagerIsTracking() {
		return mTracking;
	}

	/** Starts a session: the app came to the foreground. */
	public void startTracking() {
		mTracking = true;
		mItemsSeen.clear();
		GBLog.i(TAG, "session started");
	}

	/** Ends the session: the app went to background now. */
	public void stopTracking() {
		mTracking = false;
		mTimeInBackground = System.currentTimeMillis();
		GBLog.i(TAG, "session stopped");
	}

	/** Epoch ms when the app last went to background, 0 if never. */
	public long getTimeInBackground() {
		return mTimeInBackground;
	}

	/** An activity of the app started (for the external stats services). */
	public void startTrackingExternStats(Activity activity) {
		GBLog.d(TAG, "activity start " + activity.getClass().getSimpleName());
	}

	/** An activity of the app stopped (for the external stats services). */
	public void stopTrackingExternStats(Activity activity) {
		GBLog.d(TAG, "activity stop " + activity.getClass().getSimpleName());
	}

	public void trackPageView(String page) {
		GBLog.i(TAG, "page view: " + page);
	}

	public void trackEvent(String category, String action, String label) {
		GBLog.i(TAG, "event: " + category + " / " + action + " / " + label);
	}

	/** Counts a view of the item, once per session. */
	public void checkListAndAddItemForStats(GBItem item, String thumbnail, String sectionId) {
		if (item == null || !mItemsSeen.add(item.getId())) {
			return;
		}
		GBLog.i(TAG, "item view: " + item.getId() + " in section " + sectionId + " (" + thumbnail + ")");
	}

	public void trackItemFavorite(GBItem item, String sectionId, String imageUrl) {
		GBLog.i(TAG, "item favorite: " + item.getId() + " in section " + sectionId + " (" + imageUrl + ")");
	}

	public void trackItemShared(String itemId, String sectionId, String title) {
		GBLog.i(TAG, "item shared: " + itemId + " in section " + sectionId + " (" + title + ")");
	}

	/** The user signed in to a social network (serviceName: GBSocialUser.SERVICE_TYPE_...). */
	public static void setSocialUserWithServiceName(String serviceName, GBSocialUser user) {
		GBLog.i(TAG, "social user: " + serviceName);
		user.notifyCreated();
	}

	/** Registers the device for push notifications; force registers again when already done. */
	public void registerDeviceForPush(boolean force) {
		if (isRegisteredForPush() && !force) {
			GBLog.d(TAG, "device already registered for push");
			return;
		}
		prefs().edit().putBoolean(PUSH_REGISTERED, true).commit();
		GBLog.i(TAG, "device registered for push");
	}

	public void unregisterDeviceForPush() {
		prefs().edit().putBoolean(PUSH_REGISTERED, false).commit();
		GBLog.i(TAG, "device unregistered for push");
	}

	public boolean isRegisteredForPush() {
		return prefs().getBoolean(PUSH_REGISTERED, false);
	}

	private SharedPreferences prefs() {
		return mContext.getSharedPreferences(
				GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}
}
