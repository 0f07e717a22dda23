package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A Facebook post sharing a link (type "link"): "content" (the message), "title", "description"
 * and "thumbnail" of the linked page, "url" (the link), plus the other GBItem keys.
 */
public class GBLink extends GBItem {

	private final String mContent;
	private final String mDescription;

	public GBLink(JSONObject json) {
		super(json);
		mContent = optString(mJson, "content");
		mDescription = optString(mJson, "description");
	}

	public String getContent() {
		return mContent;
	}

	public String getDescription() {
		return mDescription;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getThumbnail() {
		return mThumbnail;
	}
}
