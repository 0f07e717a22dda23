package com.obvizo.v2.data.social;

import org.json.JSONObject;

/**
 * The user logged in to the app's backend (the "user" object of the login answer), or an empty
 * user while nobody is logged in. GBApiUserManager sets and clears it.
 */
public class GBAppApiUser {

	private static GBAppApiUser sInstance;

	/** The backend's user object; empty when logged out. */
	private JSONObject mJson = new JSONObject();

	public static synchronized GBAppApiUser instance() {
		if (sInstance == null) {
			sInstance = new GBAppApiUser();
		}
		return sInstance;
	}

	private GBAppApiUser() {
	}

	void setJson(JSONObject json) {
		mJson = json != null ? json : new JSONObject();
	}

	JSONObject getJson() {
		return mJson;
	}

	public String getId() {
		return mJson.optString("id", null);
	}

	public String getEmail() {
		return mJson.optString("email", null);
	}

	public String getName() {
		return mJson.optString("name", null);
	}

	/** The avatar URL, or null. */
	public String getProfilePictureUrl() {
		return mJson.optString("profile_picture_url", null);
	}

	/** Whether the backend lets this user into the app's restricted content; true unless it says "authorized": false. */
	public boolean isAuthorized() {
		return mJson.optBoolean("authorized", true);
	}
}
