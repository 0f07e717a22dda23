package com.obvizo.v2.models;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A podcast episode of a feed ("type": "sound"). Besides the common keys: "content" (HTML show
 * notes), "images" (their photos, see GBItemPhoto), "original_thumbnail" (the cover),
 * "small_thumbnail", "download_url" (the sound file, played and downloaded), "comments_url",
 * "comments_post_url" and "purchase_url".
 */
public class GBSound extends GBItem {

	private final String mContent;
	private final List<GBItemPhoto> mImages;

	public GBSound(JSONObject json) {
		super(json);
		mContent = optString(mJson, "content");
		mImages = GBItemPhoto.listFromJson(mJson.optJSONArray("images"));
	}

	@Override
	public ItemType getItemType() {
		return ItemType.SOUND;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	/** The cover: the original thumbnail, else the thumbnail. */
	public String getOriginalThumbnail() {
		String url = optString(mJson, "original_thumbnail");
		return url != null ? url : mThumbnail;
	}

	/** The list thumbnail: the small thumbnail, else the thumbnail. */
	public String getSmallThumbnail() {
		String url = optString(mJson, "small_thumbnail");
		return url != null ? url : mThumbnail;
	}

	public String getDownloadUrl() {
		return optString(mJson, "download_url");
	}

	public String getCommentsUrl() {
		return optString(mJson, "comments_url");
	}

	public String getCommentsPostUrl() {
		return optString(mJson, "comments_post_url");
	}

	public String getPurchaseUrl() {
		return optString(mJson, "purchase_url");
	}

	/** The photos of the show notes (never null). */
	public List<GBItemPhoto> getImages() {
		return mImages;
	}

	public Date getDate() {
		return parseDate(mDate);
	}

	/** date in the SimpleDateFormat pattern (default locale); "" without a date. */
	public String getFormattedDate(String pattern, Date date) {
		return date != null ? new SimpleDateFormat(pattern, Locale.getDefault()).format(date) : "";
	}

	/** The template with [TITLE], [DATE] and then [CONTENT] replaced ("" for missing values). */
	public String replaceTagsInString(String template) {
		if (template == null) {
			return "";
		}
		return template.replace("[TITLE]", mTitle != null ? mTitle : "").replace("[DATE]", getPostedOnString())
				.replace("[CONTENT]", mContent != null ? mContent : "");
	}
}
