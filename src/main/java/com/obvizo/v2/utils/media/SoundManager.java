package com.obvizo.v2.utils.media;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obvizo.v2.utils.GBLog;

/**
 * The one MediaPlayer of the app. A player view prepares a source (URL or local path), starts,
 * pauses, stops and seeks it, and hears back through the single MediaPlayerListener set last (on
 * the main thread, where the player is created). Only one sound plays at a time.
 */
public class SoundManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

	private static final String TAG = SoundManager.class.getSimpleName();

	public interface MediaPlayerListener {
		void onError(String errorMessage);
		void onReadyToPlay();
		void onCompletion();
		void onBufferingStart();
		void onBufferingEnd();
	}

	private static SoundManager sInstance;

	/** The source given to the last prepareAsync; null before any. */
	public String dataSource;
	private MediaPlayer mPlayer;
	private MediaPlayerListener mListener;
	private boolean mLoading;
	private boolean mPrepared;

	public static synchronized SoundManager instance() {
		if (sInstance == null) {
			sInstance = new SoundManager();
		}
		return sInstance;
	}

	private SoundManager() {
	}

	public void setMediaPlayerListener(MediaPlayerListener listener) {
		mListener = listener;
	}

	public String getDataSource() {
		return dataSource;
	}

	/** Loads src in place of the current source; onReadyToPlay follows (or onError). */
	public void prepareAsync(String src) {
		if (mPlayer == null) {
			mPlayer = new MediaPlayer();
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnInfoListener(this);
		}
		mPlayer.reset();
		dataSource = src;
		mPrepared = false;
		try {
			mPlayer.setDataSource(src);
			mLoading = true;
			mPlayer.prepareAsync();
		} catch (Exception e) {
			GBLog.e(TAG, "cannot play " + src, e);
			mLoading = false;
			if (mListener != null) {
				mListener.onError(String.valueOf(e.getMessage()));
			}
		}
	}

	public void start() {
		if (mPrepared) {
			mPlayer.start();
		}
	}

	public void pause() {
		if (mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
	}

	/** Stops the sound; it must be prepared again to play. */
	public void stop() {
		if (mPrepared) {
			mPlayer.stop();
		}
		mPrepared = false;
		mLoading = false;
	}

	public void seekTo(int ms) {
		if (mPrepared) {
			mPlayer.seekTo(ms);
		}
	}

	/** In ms; 0 when nothing is prepared. */
	public int getDuration() {
		return mPrepared ? mPlayer.getDuration() : 0;
	}

	/** In ms; 0 when nothing is prepared. */
	public int getCurrentPosition() {
		return mPrepared ? mPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return mPrepared && mPlayer.isPlaying();
	}

	/** True when src is the current source and it is playing. */
	public boolean isPlaying(String src) {
		return src != null && src.equals(dataSource) && isPlaying();
	}

	/** True when src is the current source and it is ready to start. */
	public boolean isPrepared(String src) {
		return src != null && src.equals(dataSource) && mPrepared;
	}

	public boolean isLoading() {
		return mLoading;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mLoading = false;
		mPrepared = true;
		if (mListener != null) {
			mListener.onReadyToPlay();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mListener != null) {
			mListener.onCompletion();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		GBLog.w(TAG, "error " + what + "/" + extra + " on " + dataSource);
		mLoading = false;
		mPrepared = false;
		if (mListener != null) {
			mListener.onError("MediaPlayer error " + what + "/" + extra);
		}
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (mListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			mListener.onBufferingStart();
		} else if (mListener != null && what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			mListener.onBufferingEnd();
		}
		return false;
	}
}
