package com.obvizo.v2.models;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One image of an item's HTML content, from the item's "images" array: {"id": ..., "url": ...}.
 * The id is the one of its <img> tag in the content, so that the detail page can fade the
 * downloaded file in at its place.
 */
public class GBItemPhoto {

	private final String mId;
	private final String mUrl;

	public GBItemPhoto(JSONObject json) {
		mId = GBItem.optString(json, "id");
		mUrl = GBItem.optString(json, "url");
	}

	/** The photos of a feed "images" array (empty when there is none). */
	public static List<GBItemPhoto> listFromJson(JSONArray array) {
		List<GBItemPhoto> photos = new ArrayList<GBItemPhoto>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				photos.add(new GBItemPhoto(json));
			}
		}
		return photos;
	}

	public String getId() {
		return mId;
	}

	public String getUrl() {
		return mUrl;
	}
}
