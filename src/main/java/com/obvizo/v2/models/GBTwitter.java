package com.obvizo.v2.models;

import android.text.format.DateUtils;

import org.json.JSONObject;

import java.util.Date;

/**
 * A tweet of a Twitter feed (type "tweet"): "content" (the text), "author" (the author's screen
 * name, without "@") and "large_thumbnail" (the author's picture; "thumbnail" when absent), plus
 * the GBItem keys.
 */
public class GBTwitter extends GBItem {

	private final String mContent;
	private final String mAuthor;
	private final String mLargeThumbnail;

	public GBTwitter(JSONObject json) {
		super(json);
		mContent = optString(mJson, "content");
		mAuthor = optString(mJson, "author");
		String large = optString(mJson, "large_thumbnail");
		mLargeThumbnail = large != null ? large : mThumbnail;
	}

	public String getContent() {
		return mContent;
	}

	/** The author as Twitter writes it: "@" + screen name. */
	public String getAuthorAccount() {
		return "@" + mAuthor;
	}

	public String getLargeThumbnail() {
		return mLargeThumbnail;
	}

	/** How long ago the tweet was posted, e.g. "5 minutes ago"; "" without a date. */
	public String getAgoString() {
		return agoString(mDate);
	}

	/** The short form: "5m", "3h", "2d", or the date ("Dec 1") after a week; "" without a date. */
	public String getNewAgoString() {
		Date date = parseDate(mDate);
		if (date == null) {
			return "";
		}
		long minutes = Math.max(0, (System.currentTimeMillis() - date.getTime()) / DateUtils.MINUTE_IN_MILLIS);
		if (minutes < 60) {
			return minutes + "m";
		}
		if (minutes < 24 * 60) {
			return minutes / 60 + "h";
		}
		if (minutes < 7 * 24 * 60) {
			return minutes / (24 * 60) + "d";
		}
		return DateUtils.formatDateTime(null, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
	}

	/** A feed date as "5 minutes ago"; "" when there is none. */
	static String agoString(String feedDate) {
		Date date = parseDate(feedDate);
		return date == null ? "" : DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS).toString();
	}
}
