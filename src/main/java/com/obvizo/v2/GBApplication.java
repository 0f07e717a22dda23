package com.obvizo.v2;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

/**
 * The application: global context and resources, the backend base URL, the sandbox (preview)
 * flag, and the counters of started activities and navigation depth. The counters belong to the
 * running application instance.
 */
public class GBApplication extends Application {

	private static final String TAG = GBApplication.class.getSimpleName();

	/** Prefix of the preference files and directories of a sandbox (preview) app. */
	private static final String SANDBOX_DIR_PREFIX = "sandbox_";

	private static GBApplication sInstance;

	/** Activities between onStart and onStop; 0 means the app is in background. */
	private int mStartedActivities;
	private int mNavigationDepth;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		GBLog.i(TAG, "application created, sandbox=" + isSandboxApp());
	}

	public static Context getAppContext() {
		return sInstance.getApplicationContext();
	}

	public static Resources getAppResources() {
		return sInstance.getResources();
	}

	/** The backend root (settings "app.baseurl") without a trailing slash. */
	public static String getAppBaseUrl() {
		String url = Settings.getGbsettingsAppBaseurl();
		while (url != null && url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/** A preview build (resource bool sandbox_app): features that reach outside services are off. */
	public static boolean isSandboxApp() {
		return getAppResources().getBoolean(R.bool.sandbox_app);
	}

	/** "" for the normal app; a sandbox app keeps its preferences and files apart. */
	public static String getSandboxDirPrefix() {
		return isSandboxApp() ? SANDBOX_DIR_PREFIX : "";
	}

	/** Called by each counted activity in onStart. */
	public static void incrementCounter() {
		sInstance.mStartedActivities++;
	}

	/** Called by each counted activity in onStop. */
	public static void decrementCounter() {
		if (sInstance.mStartedActivities > 0) {
			sInstance.mStartedActivities--;
		}
	}

	/** The number of started activities: 0 when the app went to background. */
	public static int getCounterStateForBackground() {
		return sInstance.mStartedActivities;
	}

	/** Called by a root screen in onCreate. */
	public static void incrementNavigationDepth() {
		sInstance.mNavigationDepth++;
		GBLog.d(TAG, "navigation depth " + sInstance.mNavigationDepth);
	}

	/** Called by a root screen in onDestroy. */
	public static void decrementNavigationDepth() {
		if (sInstance.mNavigationDepth > 0) {
			sInstance.mNavigationDepth--;
		}
		GBLog.d(TAG, "navigation depth " + sInstance.mNavigationDepth);
	}
}
