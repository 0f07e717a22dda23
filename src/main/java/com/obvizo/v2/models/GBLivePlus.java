package com.obvizo.v2.models;

import org.json.JSONObject;

/**
 * A song of a live radio feed ("type": "liveplus"), oldest first, the song on air last: besides
 * the common keys (title), "artist", "duration" (seconds), "song_image" and "stream_url" (the
 * radio's live stream).
 */
public class GBLivePlus extends GBItem {

	public GBLivePlus(JSONObject json) {
		super(json);
	}

	public String getArtist() {
		return optString(mJson, "artist");
	}

	/** In seconds. */
	public long getDuration() {
		return mJson.optLong("duration");
	}

	public String getSongImage() {
		return optString(mJson, "song_image");
	}

	public String getStreamUrl() {
		return optString(mJson, "stream_url");
	}
}
