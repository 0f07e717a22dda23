package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The page a Facebook feed shows, from the feed's "infos" object (type "facebook"): "name",
 * "category", "about" and "thumbnail" (the page picture, also the avatar of its posts).
 */
public class GBFacebookPageinfo {

	private final JSONObject mJson;

	public GBFacebookPageinfo(JSONObject json) {
		mJson = json;
	}

	public String getName() {
		return GBItem.optString(mJson, "name");
	}

	public String getCategory() {
		return GBItem.optString(mJson, "category");
	}

	public String getAbout() {
		return GBItem.optString(mJson, "about");
	}

	public String getThumbnail() {
		return GBItem.optString(mJson, "thumbnail");
	}
}
