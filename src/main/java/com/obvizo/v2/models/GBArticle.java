package com.obvizo.v2.models;

import com.facebook.ads.NativeAd;

import org.json.JSONObject;

import java.util.List;

/**
 * An article of a feed ("type": "article"). Besides the common keys: "description" (plain-text
 * summary), "content" (HTML), "author", "large_thumbnail", "images" (the photos of the content,
 * see GBItemPhoto), "isfeatured" (the id of the photo shown as the header of banner pages),
 * "comments_url" and "comments_post_url".
 */
public class GBArticle extends GBItem {

	private final String mDescription;
	private final String mContent;
	private final String mAuthor;
	private final String mLargeThumbnail;
	private final String mIsfeatured;
	private final List<GBItemPhoto> mImages;

	public GBArticle(JSONObject json) {
		super(json);
		mDescription = optString(mJson, "description");
		mContent = optString(mJson, "content");
		mAuthor = optString(mJson, "author");
		mLargeThumbnail = optString(mJson, "large_thumbnail");
		mIsfeatured = optString(mJson, "isfeatured");
		mImages = GBItemPhoto.listFromJson(mJson.optJSONArray("images"));
	}

	/** The HTML content ("" if none). */
	public String getContent() {
		return mContent != null ? mContent : "";
	}

	/** The photos of the content (never null). */
	public List<GBItemPhoto> getImages() {
		return mImages;
	}

	/** The id of the featured photo (one of getImages()), null if none. */
	public String getIsfeatured() {
		return mIsfeatured;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	/** The large thumbnail, else the thumbnail. */
	public String getLargeThumbnail() {
		return mLargeThumbnail != null ? mLargeThumbnail : mThumbnail;
	}

	/** The infos line of list cells: the date, then the author if any (the same in every section). */
	public String formatSubtitle(String sectionId) {
		String date = getPostedOnString();
		if (mAuthor == null || mAuthor.length() == 0) {
			return date;
		}
		return date.length() > 0 ? date + " - " + mAuthor : mAuthor;
	}

	/** The summary cut at the last word that ends within offset characters, with "..." (whole when offset <= 0). */
	public String getSummaryWithCesure(int offset) {
		String summary = mDescription != null ? mDescription.trim() : "";
		if (offset <= 0 || summary.length() <= offset) {
			return summary;
		}
		int cut = summary.lastIndexOf(' ', offset);
		return summary.substring(0, cut > 0 ? cut : offset).trim() + "...";
	}

	/** The body text shown under the title of an ad cell: the summary. */
	public String getBody() {
		return mDescription;
	}

	/** The ad an ad cell shows instead of an article; feed articles have none. */
	public NativeAd getNativeAd() {
		return null;
	}

	/**
	 * The template with [TITLE], [DATE], [AUTHOR] and then [CONTENT] replaced by the article's
	 * values ("" for missing ones).
	 */
	public String replaceTagsInString(String template) {
		if (template == null) {
			return "";
		}
		return template.replace("[TITLE]", text(mTitle)).replace("[DATE]", getPostedOnString())
				.replace("[AUTHOR]", text(mAuthor)).replace("[CONTENT]", getContent());
	}

	/** The URL of the article's comments ("comments_url"), null if none. */
	public String getCommentsUrl() {
		return optString(mJson, "comments_url");
	}

	/** The URL a comment on the article is posted to ("comments_post_url"), null if none. */
	public String getCommentsPostUrl() {
		return optString(mJson, "comments_post_url");
	}

	private static String text(String value) {
		return value != null ? value : "";
	}
}
