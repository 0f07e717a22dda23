package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * The account a Twitter feed shows, from the feed's "infos" object (type "twitter"):
 * "screen_name", "full_name", "bio", "banner_image", "large_thumbnail", "nb_tweets",
 * "nb_followers", "nb_following" (all strings).
 */
public class GBTwitterPageInfos {

	private final JSONObject mJson;

	public GBTwitterPageInfos(JSONObject json) {
		mJson = json;
	}

	private String get(String key) {
		return GBItem.optString(mJson, key);
	}

	public String getScreenName() {
		return get("screen_name");
	}

	public String getFullName() {
		return get("full_name");
	}

	public String getBio() {
		return get("bio");
	}

	public String getBannerImage() {
		return get("banner_image");
	}

	public String getLargethumbnail() {
		return get("large_thumbnail");
	}

	public String getNbTweets() {
		return get("nb_tweets");
	}

	public String getNbFollowers() {
		return get("nb_followers");
	}

	public String getNbFollowing() {
		return get("nb_following");
	}
}
