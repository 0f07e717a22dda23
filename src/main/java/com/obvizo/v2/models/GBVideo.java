package com.obvizo.v2.models;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A video of a feed ("type": "video"): an article whose page shows the video. Besides the article
 * keys: "subtype", where the video lives ("Youtube"; "File", a video file the app plays itself; or
 * another host such as "Vimeo", whose player opens outside the app), "video_id", the id the host
 * gives it (the YouTube id), and "player_url", the file or the host's player page (else the URL).
 */
public class GBVideo extends GBArticle {

	private final String mSubtype;
	private final String mVideoId;
	private final String mPlayerUrl;

	public GBVideo(JSONObject json) {
		super(json);
		mSubtype = optString(mJson, "subtype");
		mVideoId = optString(mJson, "video_id");
		mPlayerUrl = optString(mJson, "player_url");
	}

	@Override
	public ItemType getItemType() {
		return ItemType.VIDEO;
	}

	/** Where the video lives, e.g. "Youtube" ("" if unknown). */
	public String getSubtype() {
		return mSubtype != null ? mSubtype : "";
	}

	/** The host's own id of the video, e.g. the YouTube id. */
	public String getUnformattedId() {
		return mVideoId;
	}

	/**
	 * The article tags, and [EMBEDHTML]: the video's picture (filled by the page's fadeIn with the
	 * video id) under a play button; a tap calls the page bridge Android.openVideo(url, inside),
	 * inside being true for a "File" video, which the app plays itself.
	 */
	@Override
	public String replaceTagsInString(String template) {
		return super.replaceTagsInString(template != null ? template.replace("[EMBEDHTML]", embedHtml()) : null);
	}

	private String embedHtml() {
		String url = mPlayerUrl != null ? mPlayerUrl : mUrl != null ? mUrl : "";
		String jsUrl = url.replace("\\", "\\\\").replace("'", "\\'");
		return "<div class=\"video\" onclick=\"Android.openVideo('" + TextUtils.htmlEncode(jsUrl) + "', " + "File".equals(mSubtype)
				+ ")\"><img id=\"" + TextUtils.htmlEncode(String.valueOf(mId)) + "\"/><div class=\"play\">&#9654;</div></div>";
	}
}
