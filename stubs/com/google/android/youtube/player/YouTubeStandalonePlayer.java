// Stand-in for the YouTube Android Player API (another app): the standalone player's Intent and result.
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/**
 * The standalone player is an activity of the YouTube app. createVideoIntent only builds the
 * Intent for that app's action; whether it can start depends on what the device has installed.
 */
public final class YouTubeStandalonePlayer {

	/** The action the YouTube app's standalone player answers. */
	static final String ACTION = "com.google.android.youtube.api.StandalonePlayerActivity.START";
	static final String PACKAGE = "com.google.android.youtube";
	/** The extra the player sets on its result: the YouTubeInitializationResult name. */
	static final String EXTRA_INITIALIZATION_RESULT = "initialization_result";

	private YouTubeStandalonePlayer() {
	}

	public static Intent createVideoIntent(Activity activity, String developerKey, String videoId) {
		return new Intent(ACTION).setPackage(PACKAGE).putExtra("developer_key", developerKey).putExtra("video_id", videoId)
				.putExtra("app_package", activity.getPackageName());
	}

	/** Why the player did not start, as its result says; UNKNOWN_ERROR when it says nothing. */
	public static YouTubeInitializationResult getReturnedInitializationResult(Intent result) {
		String name = result != null ? result.getStringExtra(EXTRA_INITIALIZATION_RESULT) : null;
		try {
			return name != null ? YouTubeInitializationResult.valueOf(name) : YouTubeInitializationResult.UNKNOWN_ERROR;
		} catch (IllegalArgumentException e) {
			return YouTubeInitializationResult.UNKNOWN_ERROR;
		}
	}
}
