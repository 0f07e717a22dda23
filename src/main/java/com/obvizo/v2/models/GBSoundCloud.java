package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A SoundCloud track of a feed ("type": "soundcloud"): besides the common keys, "stream_url" (the
 * sound played), "duration" (ms), "description" and "artwork" (the large cover).
 */
public class GBSoundCloud extends GBItem {

	public GBSoundCloud(JSONObject json) {
		super(json);
	}

	public String getStreamUrl() {
		return optString(mJson, "stream_url");
	}

	/** In milliseconds. */
	public long getDuration() {
		return mJson.optLong("duration");
	}

	public String getDescription() {
		return optString(mJson, "description");
	}

	public String getUrl() {
		return mUrl;
	}

	public String getThumbnail() {
		return mThumbnail;
	}

	/** The large cover, else the thumbnail. */
	public String getArtwork() {
		String url = optString(mJson, "artwork");
		return url != null ? url : mThumbnail;
	}
}
