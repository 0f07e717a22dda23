package com.obvizo.v2.models;

import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

/**
 * An event of an agenda feed ("type": "event"). Besides the common keys: "date" (start) and
 * "end_date" (ISO dates such as "2026-12-24T20:00:00+01:00"; no end means it ends when it starts),
 * "allday" (true for an event without times), "description", "content" (HTML), "address",
 * "latitude" and "longitude" (0 when unknown), "pinicon" (URL of the marker icon) and "pincolor"
 * ("#AARRGGBB", the icon's tint). Events sort by start date.
 */
public class GBEvent extends GBItem implements Comparable<GBEvent> {

	private final String mEndDate;
	private final boolean mAllDay;
	private final String mDescription;
	private final String mContent;
	private final String mAddress;
	private final String mLatitude;
	private final String mLongitude;
	private final String mPinIconUrl;
	private final int mPinIconColor;

	public GBEvent(JSONObject json) {
		super(json);
		mEndDate = optString(mJson, "end_date");
		mAllDay = mJson.optBoolean("allday");
		mDescription = optString(mJson, "description");
		mContent = optString(mJson, "content");
		mAddress = optString(mJson, "address");
		mLatitude = mJson.optString("latitude", "0");
		mLongitude = mJson.optString("longitude", "0");
		mPinIconUrl = optString(mJson, "pinicon");
		mPinIconColor = GBMaps.parseColor(optString(mJson, "pincolor"));
	}

	/** The start date as the feed gives it. */
	public String getDate() {
		return mDate;
	}

	/** The end date as the feed gives it; the start date when there is none. */
	public String getEndDate() {
		return mEndDate != null ? mEndDate : mDate;
	}

	/** The date the event is listed at: its start. */
	public String getSortDate() {
		return mDate;
	}

	/** One of the event's date strings as a Date; the epoch when it cannot be read (a past date). */
	public Date getDateObject(String date) {
		Date parsed = parseDate(date);
		return parsed != null ? parsed : new Date(0);
	}

	/** The day the event is listed at, e.g. "Thursday, December 24, 2026" (default locale). */
	public String getWhenString() {
		return DateFormat.getDateInstance(DateFormat.FULL).format(getDateObject(getSortDate()));
	}

	/** The times of the event: "20:00 - 23:00" style in the default locale, "" for an all-day event. */
	public String getHoursString() {
		if (mAllDay) {
			return "";
		}
		DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
		String start = time.format(getDateObject(getDate()));
		String end = time.format(getDateObject(getEndDate()));
		return start.equals(end) ? start : start + " - " + end;
	}

	public boolean isAllDay() {
		return mAllDay;
	}

	public String getDescription() {
		return mDescription != null ? mDescription : "";
	}

	/** The HTML content ("" if none). */
	public String getContent() {
		return mContent != null ? mContent : "";
	}

	public String getAddress() {
		return mAddress;
	}

	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public String getPinIconUrl() {
		return mPinIconUrl;
	}

	public int getPinIconColor() {
		return mPinIconColor;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getUrl() {
		return mUrl;
	}

	@Override
	public int compareTo(GBEvent another) {
		return getDateObject(getSortDate()).compareTo(another.getDateObject(another.getSortDate()));
	}
}
