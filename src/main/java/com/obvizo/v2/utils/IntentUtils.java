package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/** Starting other apps. */
public class IntentUtils {

	private static final String TAG = IntentUtils.class.getSimpleName();

	/** Opens the URL in the app that handles it (browser, dialer, mail...); logs when none does. */
	public static void doActionView(Activity activity, String url) {
		if (activity == null || !Utils.isStringValid(url)) {
			GBLog.w(TAG, "nothing to open: " + url);
			return;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			GBLog.w(TAG, "no app opens " + url);
		}
	}
}
