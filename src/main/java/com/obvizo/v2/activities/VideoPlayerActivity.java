package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

/**
 * Plays the "player_url" extra in a VideoView with the media controls, and closes at its end. A
 * video it cannot play goes back to the caller as RESULT_OK with "player_url", so that the caller
 * opens it with another player.
 */
public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = VideoPlayerActivity.class.getSimpleName();

	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUrl = getIntent().getStringExtra("player_url");

		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		VideoView video = new VideoView(this);
		frame.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		setContentView(frame);

		if (!Utils.isStringValid(mUrl)) {
			cannotPlay();
			return;
		}
		video.setMediaController(new MediaController(this));
		video.setOnErrorListener(this);
		video.setOnCompletionListener(this);
		video.setVideoURI(Uri.parse(mUrl));
		video.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		GBLog.w(TAG, "cannot play " + mUrl + " (" + what + ", " + extra + ")");
		cannotPlay();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		finish();
	}

	private void cannotPlay() {
		setResult(RESULT_OK, new Intent().putExtra("player_url", mUrl));
		finish();
	}
}
