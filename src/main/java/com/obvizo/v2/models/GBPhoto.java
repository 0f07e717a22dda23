package com.obvizo.v2.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A photo (type "photo", in photo and Facebook feeds): "image" (the picture's URL), "content"
 * (its caption or message), "comments_url" (GET, the comments) and "comments_post_url" (POST, a
 * new comment), plus the GBItem keys ("title" may be empty).
 */
public class GBPhoto extends GBItem {

	private final String mContent;
	private final GBItemPhoto mPhotoImage;
	private final String mCommentsUrl;
	private final String mCommentsPostUrl;

	public GBPhoto(JSONObject json) throws JSONException {
		super(json);
		mContent = optString(mJson, "content");
		mPhotoImage = new GBItemPhoto(new JSONObject().put("id", mId).put("url", optString(mJson, "image")));
		mCommentsUrl = optString(mJson, "comments_url");
		mCommentsPostUrl = optString(mJson, "comments_post_url");
	}

	public GBItemPhoto getPhotoImage() {
		return mPhotoImage;
	}

	/** The picture's URL. */
	public String getUrlPhoto() {
		return mPhotoImage.getUrl();
	}

	public String getContent() {
		return mContent;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getCommentsUrl() {
		return mCommentsUrl;
	}

	public String getCommentsPostUrl() {
		return mCommentsPostUrl;
	}

	/** How long ago the photo was posted, e.g. "2 hours ago"; "" without a date. */
	public String getAgoString() {
		return GBTwitter.agoString(mDate);
	}
}
