package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A member of a users feed ("type": "user"). Keys: "id", "name", "displayname" (the name shown in
 * lists; "name" when missing), "description", "location" (the place as text), "photo" (URL), and
 * "latitude" / "longitude" (numbers, 0 when unknown).
 */
public class GBUser extends GBItem {

	private final String mName;
	private final String mDisplayName;
	private final String mDescription;
	private final String mLocation;
	private final String mUrlPhoto;
	private final float mLatitude;
	private final float mLongitude;

	public GBUser(JSONObject json) {
		super(json);
		mName = optString(mJson, "name");
		mDisplayName = optString(mJson, "displayname");
		mDescription = optString(mJson, "description");
		mLocation = optString(mJson, "location");
		mUrlPhoto = optString(mJson, "photo");
		mLatitude = (float) mJson.optDouble("latitude", 0);
		mLongitude = (float) mJson.optDouble("longitude", 0);
	}

	public String getName() {
		return mName;
	}

	public String getDisplayName() {
		return mDisplayName != null ? mDisplayName : mName;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getLocation() {
		return mLocation;
	}

	public String getUrlPhoto() {
		return mUrlPhoto;
	}

	public float getLatitude() {
		return mLatitude;
	}

	public float getLongitude() {
		return mLongitude;
	}
}
