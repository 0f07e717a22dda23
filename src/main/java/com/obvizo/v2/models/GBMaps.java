package com.obvizo.v2.models;

import android.graphics.Color;

import org.json.JSONObject;

import java.util.Locale;

/**
 * A place of a maps feed ("type": "place"). Besides the common keys: "latitude" and "longitude"
 * (numbers, 0 when unknown), "address", "content" (the description), "pinicon" (URL of the marker
 * icon), "pincolor" ("#AARRGGBB", the icon's tint), "filtering" (an object whose "type" is the
 * category), "headline" (true for a highlighted place) and "distance" (km from the device, set by
 * the backend when the request names a location).
 */
public class GBMaps extends GBItem {

	private final float mLatitude;
	private final float mLongitude;
	private final String mAddress;
	private final String mContent;
	private final String mPinIconUrl;
	private final int mPinIconColor;
	private final boolean mHeadLine;

	public GBMaps(JSONObject json) {
		super(json);
		mLatitude = (float) mJson.optDouble("latitude", 0);
		mLongitude = (float) mJson.optDouble("longitude", 0);
		mAddress = optString(mJson, "address");
		mContent = optString(mJson, "content");
		mPinIconUrl = optString(mJson, "pinicon");
		mPinIconColor = parseColor(optString(mJson, "pincolor"));
		mHeadLine = mJson.optBoolean("headline");
	}

	/** A "#RRGGBB" or "#AARRGGBB" colour, 0 when missing or invalid. */
	static int parseColor(String color) {
		try {
			return color != null ? Color.parseColor(color) : 0;
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	public float getLatitude() {
		return mLatitude;
	}

	public float getLongitude() {
		return mLongitude;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getContent() {
		return mContent;
	}

	public String getPinIconUrl() {
		return mPinIconUrl;
	}

	public int getPinIconColor() {
		return mPinIconColor;
	}

	/** The "filtering" object (its "type" is the category), null if none. */
	public JSONObject getFiltering() {
		return mJson.optJSONObject("filtering");
	}

	/** The distance from the device, "850 m" or "1.2 km"; null when the feed gives none. */
	public String getDistanceString() {
		double km = mJson.optDouble("distance", -1);
		if (km < 0) {
			return null;
		}
		return km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.US, "%.1f km", km);
	}

	public boolean isHeadLine() {
		return mHeadLine;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	public String getUrl() {
		return mUrl;
	}
}
