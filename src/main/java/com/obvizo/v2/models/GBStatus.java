package com.obvizo.v2.models;

import org.json.JSONObject;

/** A Facebook text post (type "status"): "content" (the message), plus the GBItem keys. */
public class GBStatus extends GBItem {

	private final String mContent;

	public GBStatus(JSONObject json) {
		super(json);
		mContent = optString(mJson, "content");
	}

	public String getContent() {
		return mContent;
	}
}
