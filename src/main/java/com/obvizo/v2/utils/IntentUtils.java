package com.obvizo.v2.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.geonews.tv.R;
import com.obvizo.v2.activities.SharingManagerActivity;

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

	/**
	 * Opens the share screen on the item: title and link shown, message posted to the networks
	 * the user picks. A null item id is sent as "" (the screen counts a share only for a non-empty
	 * id).
	 */
	public static void share(Activity activity, String title, String url, String itemId, String sectionId) {
		Intent intent = new Intent(activity, SharingManagerActivity.class);
		intent.putExtra("sectionIndex", sectionId);
		intent.putExtra("articleTitle", title);
		intent.putExtra("articleURL", url);
		intent.putExtra("articleId", itemId != null ? itemId : "");
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.swipe_in_bottom_to_top, 0);
	}
}
