/*
 * Keeps a mini bar in step with the shared SoundManager player. setSound picks the episode, and
 * refreshUI redraws the title, the play/pause icon and the button's enabled state from the
 * player's state. togglePlay pauses, resumes, or starts preparing the episode's data source. When
 * it resumes or prepares, it registers itself as the player's listener, so onReadyToPlay starts
 * playback and the callbacks report start or stop to the host. initUI must run before refreshes do
 * anything.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.media.SoundManager;

/**
 * The small bar shown over a podcast page once its player has scrolled away: the episode's title
 * and a play/pause button over SoundManager. It tells its listener (the host) when playback starts
 * or stops, so that the page's own player can refresh.
 */
public class SoundPodcastMiniPlayer extends LinearLayout implements SoundManager.MediaPlayerListener {

	private final SoundManager mp = SoundManager.instance();
	private SoundCloudNewPlayer.SoundCloudNewPlayerListener mListener;
	private ImageButton mPlay;
	private TextView mTitle;
	private GBSound mSound;

	public SoundPodcastMiniPlayer(Context context) {
		super(context);
	}

	public SoundPodcastMiniPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initUI(SoundCloudNewPlayer.SoundCloudNewPlayerListener listener, int backgroundColor, int tint) {
		mListener = listener;
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(backgroundColor);
		mPlay = new ImageButton(getContext());
		mPlay.setBackgroundColor(0);
		mPlay.setColorFilter(tint, PorterDuff.Mode.MULTIPLY);
		mPlay.setId(R.id.miniplayer_play_btn);
		int size = getResources().getDimensionPixelSize(R.dimen.sound_miniplayer_height);
		addView(mPlay, new LayoutParams(size, size));
		mTitle = new TextView(getContext());
		mTitle.setTextColor(tint);
		mTitle.setSingleLine();
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlay();
			}
		});
	}

	/** The episode of the page on screen. */
	public void setSound(GBSound sound) {
		mSound = sound;
		refreshUI();
	}

	public void refreshUI() {
		// Before initUI the views do not exist, so refreshing does nothing.
		if (mPlay == null) {
			return;
		}
		mTitle.setText(mSound != null ? mSound.getTitle() : "");
		boolean playing = mSound != null && mp.isPlaying(GBDownloadManager.instance().getDataSource(mSound));
		mPlay.setImageResource(playing ? R.drawable.player_pause_button_retina : R.drawable.player_play_button);
		// The button is disabled only while the player is loading this same episode, so repeated
		// taps cannot start a second prepare; if another episode is loading, the button stays
		// usable.
		mPlay.setEnabled(!(mp.isLoading() && isShownSoundLoaded()));
	}

	private boolean isShownSoundLoaded() {
		String src = mSound != null ? GBDownloadManager.instance().getDataSource(mSound) : null;
		return src != null && src.equals(mp.getDataSource());
	}

	private void togglePlay() {
		if (mSound == null) {
			return;
		}
		// The episode is matched against the player by the data source that GBDownloadManager
		// gives it.
		String src = GBDownloadManager.instance().getDataSource(mSound);
		if (mp.isPlaying(src)) {
			mp.pause();
			mListener.clickOnStop();
		} else {
			mp.setMediaPlayerListener(this);
			if (mp.isPrepared(src)) {
				mp.start();
				mListener.clickOnStart();
			} else {
				// Preparing is asynchronous and playback starts later in onReadyToPlay, so for now
				// the host is told that playback is stopped.
				mp.prepareAsync(src);
				mListener.clickOnStop();
			}
		}
		refreshUI();
	}

	@Override
	public void onReadyToPlay() {
		mp.start();
		refreshUI();
		mListener.clickOnStart();
	}

	@Override
	public void onCompletion() {
		mp.stop();
		refreshUI();
		mListener.clickOnStop();
	}

	@Override
	public void onError(String errorMessage) {
		refreshUI();
		mListener.clickOnStop();
	}

	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingEnd() {
	}
}
