package com.obvizo.v2.data;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Links that act inside the app: the action of a "click-to" section (call, mail, sms, url) and
 * the app's own links met in content, "obvizo://gotosection?id=<sectionId>", which open a section.
 */
public class GBLinksManager {

	private static final String TAG = GBLinksManager.class.getSimpleName();

	/** The app's link to a section; group 1 is the (URL-encoded) section id. */
	private static final Pattern SECTION_LINK = Pattern.compile("^obvizo://gotosection.*[?&]id=([^&]+)");

	/** The screen that shows one section full screen (extra "sectionId"), as the homes open it. */
	private static final String SECTION_SCREEN = "com.obvizo.v2.activities.HomeRootActivity";

	/** Told when an internal link cannot be opened; it usually opens the link externally. */
	public interface DeepLinkListener {
		void onDeepLinkingFailed(String url);
	}

	private static GBLinksManager sInstance;

	public static synchronized GBLinksManager instance() {
		if (sInstance == null) {
			sInstance = new GBLinksManager();
		}
		return sInstance;
	}

	/**
	 * Runs the action of a CLICKTO section from its settings "clickto": {"type", "value"}: type
	 * "call" dials the number, "mail" writes to the address, "sms" writes to the number, "url"
	 * opens the address. Shows no screen of the app.
	 */
	public void manageClickToCallLink(Activity activity, String sectionId) {
		String type = Settings.getGbsettingsSectionsClicktoType(sectionId);
		String value = Settings.getGbsettingsSectionsClicktoValue(sectionId);
		if (!Utils.isStringValid(type) || !Utils.isStringValid(value)) {
			GBLog.w(TAG, "click-to section " + sectionId + " has no action");
			return;
		}
		Intent intent;
		switch (type.toLowerCase(Locale.US)) {
		case "call":
			intent = new Intent(Intent.ACTION_DIAL, withScheme("tel:", value));
			break;
		case "mail":
			intent = new Intent(Intent.ACTION_SENDTO, withScheme("mailto:", value));
			break;
		case "sms":
			intent = new Intent(Intent.ACTION_SENDTO, withScheme("smsto:", value));
			break;
		case "url":
			IntentUtils.doActionView(activity, value);
			return;
		default:
			GBLog.w(TAG, "unknown click-to type " + type + " in section " + sectionId);
			return;
		}
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			GBLog.w(TAG, "no app for " + intent.getData());
		}
	}

	/**
	 * Opens url inside the app if it is an internal link. Returns false when it is not one (the
	 * caller handles it). When the link cannot be opened, the listener is told and true is
	 * returned; without a listener false is returned. finishActivity closes activity once the
	 * target is open. sectionId is the section the link comes from (may be null).
	 */
	public boolean launchInternalLinkChecking(Activity activity, DeepLinkListener listener, String url,
			String sectionId, boolean finishActivity) {
		Matcher matcher = url == null ? null : SECTION_LINK.matcher(url);
		if (matcher == null || !matcher.find()) {
			return false;
		}
		String targetId = Uri.decode(matcher.group(1));
		GBLog.d(TAG, "internal link from section " + sectionId + " to section " + targetId);

		boolean opened = openSection(activity, targetId);
		if (opened && finishActivity) {
			activity.finish();
		}
		if (!opened && listener != null) {
			listener.onDeepLinkingFailed(url);
			return true;
		}
		return opened;
	}

	private boolean openSection(Activity activity, String sectionId) {
		ModuleType type = Settings.getGbsettingsSectionsType(sectionId);
		if (type == null) {
			GBLog.w(TAG, "no section " + sectionId);
			return false;
		}
		if (type == ModuleType.CLICKTO) {
			manageClickToCallLink(activity, sectionId);
			return true;
		}
		Intent intent = new Intent().setClassName(activity, SECTION_SCREEN).putExtra("sectionId", sectionId);
		try {
			activity.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			GBLog.w(TAG, "section screen missing for " + sectionId);
			return false;
		}
	}

	private static Uri withScheme(String scheme, String value) {
		return Uri.parse(value.startsWith(scheme) ? value : scheme + value);
	}
}
