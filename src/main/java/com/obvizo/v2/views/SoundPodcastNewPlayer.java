/*
 * Shows and controls playback of one GBSound through the shared SoundManager singleton, as a
 * player bar with play/pause, previous/next, a seek bar, time labels, a loading spinner and an
 * optional equalizer animation. initUI must run first: it inflates the layout, looks up every
 * child view, tints them with the accent colour and wires the click and seek handlers. songChanged
 * sets which sound is shown, and play() makes this view the player's listener, so onReadyToPlay,
 * onCompletion and onError arrive here. refreshUI syncs every control with whether the player's
 * data source matches the shown sound, and while playing it drives a Handler task that updates the
 * seek bar and time labels every 100 ms.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundPodcastNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener{
	
	private static final String TAG = SoundPodcastNewPlayer.class.getSimpleName(); 

	/**
	 * Listeners
	 */	
	public interface PodcastNewPlayerListener{
		void clickOnPrevious();
		void clickOnNext();
	}
	/**
	 * Stays null until setListener is called; previous/next clicks are ignored while it is null.
	 */
	private PodcastNewPlayerListener listener;

	/**
	 * Classes
	 */
	private SoundManager mp = SoundManager.instance();
	/**
	 * Optional; every use is null-checked, so the player works without an equalizer.
	 */
	private EqualizatorLayout equalizatorLayout;


	/**
	 * UI
	 */
	private ImageButton btnPlay;
	private ImageButton btnForward;
	private ImageButton btnBackward;

	private TextView mCurrentDuration;
	private TextView mTotalDuration;
	private SeekBar songProgressBar;
	/**
	 * Visible only while the shown sound is loading, when it replaces the play button.
	 */
	private ProgressBar loadingIndicator;

	/**
	 * Variables
	 */
	private GBSound currentlyShownSound;
	
	// Handler to update UI timer, progress bar etc,.
	private Handler mHandler = new Handler();

	/**
	 * Constructors
	 */
	public SoundPodcastNewPlayer(Context context) {
		super(context);
	}

	public SoundPodcastNewPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SoundPodcastNewPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Consume every touch event so that elements below the player don't receive it
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	public void setListener(PodcastNewPlayerListener _listener){
		listener = _listener;
	}

	/**
	 * Initialize UI
	 * @param pContext
	 * @param pAccent
	 * @param _equalizatorLayout
	 */
	public void initUI(Context pContext, int pAccent, EqualizatorLayout _equalizatorLayout){
		// Every view field below is null until this runs, so refreshUI, play and the setters must
		// not be called earlier.
		equalizatorLayout = _equalizatorLayout;
		// Inflate the layout
		LayoutInflater inflater = LayoutInflater.from(pContext);
		// Attaching to this view adds the inflated children to it, so the findViewById calls below
		// search this player.
		inflater.inflate(R.layout.sound_podcast_new_player, this, true);

		//Get references
		btnPlay = (ImageButton) this.findViewById(R.id.player_play_btn);
		btnForward = (ImageButton) this.findViewById(R.id.player_forward_btn);
		btnBackward = (ImageButton) this.findViewById(R.id.player_rewind_btn);
		songProgressBar = (SeekBar) this.findViewById(R.id.player_seekbar);
		loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
		mTotalDuration = (TextView) this.findViewById(R.id.player_right_duration);
		mCurrentDuration = (TextView) this.findViewById(R.id.player_left_duration);
		mTotalDuration.setTextColor(pAccent);
		mCurrentDuration.setTextColor(pAccent);
		songProgressBar.setOnSeekBarChangeListener(this);

		//Define buttons drawables
		manageButtonsColor(pContext, pAccent);

		//Color loader
		loadingIndicator.getIndeterminateDrawable().mutate().setColorFilter(pAccent, Mode.MULTIPLY);

		btnForward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.clickOnNext();
				}
			}
		});

		btnBackward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.clickOnPrevious();
				}
			}
		});

		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// check for already playing
				GBLog.i(TAG, "SoundPodcastNewPlayer onClick Play");
				// The check is for this sound's own data source, so when a different sound is
				// playing the click goes to play(), which switches the player to the shown sound.
				if (mp.isPlaying(GBDownloadManager.instance().getDataSource(currentlyShownSound))) {
					pause();
				} else {
					// Resume song
					play();
				}

			}
		});

		// Brings the new controls in line with the current player state, for example when the
		// shown sound is already playing.
		refreshUI();
	}

	/**
	 * Changes buttons drawables, tinted with the accent color
	 * @param pContext
	 * @param pAccent
	 */
	private void manageButtonsColor(Context pContext, int pAccent) {
		// Set background drawables
		Resources resources = pContext.getResources();

		// buttons
		Drawable drawable = resources.getDrawable(R.drawable.player_pause_button_retina);
		// Assumes a bitmap resource; the copy gives the half-opacity pressed variant its own
		// bitmap, apart from the drawable kept for the normal state.
		Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true); 
		BitmapDrawable bdSelected = new BitmapDrawable(resources, bitmap);
		StateListDrawable playIcons = new StateListDrawable();
		// A StateListDrawable uses the first entry whose states all match, so pressed+selected
		// must come before selected, and selected (the pause icon, shown while playing) before
		// plain pressed.
		playIcons.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_selected }, UiUtils.addOpacity(bdSelected, 0.5f));
		playIcons.addState(new int[] { android.R.attr.state_selected }, drawable);

		drawable = resources.getDrawable(R.drawable.player_play_button);
		bitmap = ((BitmapDrawable)drawable).getBitmap();
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true); 
		BitmapDrawable bdPressed = new BitmapDrawable(resources, bitmap);
		playIcons.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bdPressed, 0.5f));
		// While loading, refreshUI disables the button, so an unselected button turns transparent
		// and the loading spinner shows in its place.
		playIcons.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
		// The empty state set matches every state, so it has to be added last as the fallback play
		// icon.
		playIcons.addState(new int[] { }, drawable);
		btnPlay.setImageDrawable(playIcons);
		// Multiply keeps the icon's transparency and replaces its colour with the accent.
		btnPlay.setColorFilter(pAccent, Mode.MULTIPLY);

		StateListDrawable forwardIcons = new StateListDrawable();
		drawable = resources.getDrawable(R.drawable.player_right_button_retina);
		bitmap = ((BitmapDrawable)drawable).getBitmap();
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true); 
		BitmapDrawable bdForwardPressed = new BitmapDrawable(resources, bitmap);
		forwardIcons.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bdForwardPressed, 0.5f));
		// Disabled forward and rewind buttons reuse the half-opacity pressed icon rather than
		// disappearing.
		forwardIcons.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(bdForwardPressed, 0.5f));
		forwardIcons.addState(new int[] { }, drawable);
		btnForward.setImageDrawable(forwardIcons);
		btnForward.setColorFilter(pAccent, Mode.MULTIPLY);

		StateListDrawable rewindIcons = new StateListDrawable();
		drawable = resources.getDrawable(R.drawable.player_left_button_retina);
		bitmap = ((BitmapDrawable)drawable).getBitmap();
		bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true); 
		BitmapDrawable bdRewindPressed = new BitmapDrawable(resources, bitmap);
		rewindIcons.addState(new int[] { android.R.attr.state_pressed }, UiUtils.addOpacity(bdRewindPressed, 0.5f));
		rewindIcons.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(bdRewindPressed, 0.5f));
		rewindIcons.addState(new int[] { }, drawable);
		btnBackward.setImageDrawable(rewindIcons);
		btnBackward.setColorFilter(pAccent, Mode.MULTIPLY);


		// Create thumb and set it in seekbar
		Drawable myThumb = resources.getDrawable(R.drawable.sound_podcast_player_thumb);
		myThumb.setColorFilter(pAccent, Mode.MULTIPLY);
		songProgressBar.setThumb(myThumb);

		// Set layerdrawable color
		LayerDrawable layerDrawable = (LayerDrawable) songProgressBar.getProgressDrawable();
		// Assumes the seek bar's progress drawable is a LayerDrawable; the filter tints all of its
		// layers.
		layerDrawable.setColorFilter(pAccent, Mode.MULTIPLY);
	}

	public void setRewindEnabled(boolean activate){
		btnBackward.setEnabled(activate);
	}
	public void setForwardEnabled(boolean activate){
		btnForward.setEnabled(activate);
	}

	/**
	 * Return true if the currentSong is the song displayed in the player	
	 * @return
	 */
	public boolean isCurrentSongTheSongDisplayed(){
		// Compares the shown sound's data source, resolved through GBDownloadManager, with the one
		// loaded in the player; false when no sound is shown or either source is null.
		if ((currentlyShownSound != null)
				&& (GBDownloadManager.instance().getDataSource(currentlyShownSound) != null)
				&& (mp.dataSource != null)
				&& (GBDownloadManager.instance().getDataSource(currentlyShownSound).equals(mp.dataSource))) {
			return true; 
		}
		return false;
	}

	/**
	 * Refresh all UI elements
	 */
	public void refreshUI(){

		// If the current song is the one displayed
		if (isCurrentSongTheSongDisplayed()) {
			// Update play button
			if(mp.isPlaying()){
				btnPlay.setSelected(true);
				if (equalizatorLayout != null) {
					equalizatorLayout.start();
				}
			} else {
				btnPlay.setSelected(false);
				if (equalizatorLayout != null) {
					equalizatorLayout.stop();
				}
			}

			// Update button state
			if (mp.isLoading()) {
				btnPlay.setEnabled(false);
				loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				// Starts the timer loop; the task reposts itself only while the player is playing.
				mHandler.post(mUpdateTimeTask);
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
			}

		} else {
			// Reset progress bar
			mHandler.removeCallbacks(mUpdateTimeTask);
			// Another source, or none, is loaded: the bar is reset to 0 of 100 and the time loop
			// and seeking are stopped.
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			if (equalizatorLayout != null) {
				equalizatorLayout.stop();
			}
		}
	}
	
	/**
	 * Refresh all UI elements but don't post the runnabe
	 */
	public void refreshUIWithoutPostingRunnable(){

		// If the current song is the one displayed
		if (isCurrentSongTheSongDisplayed()) {
			// Update play button
			if(mp.isPlaying()){
				btnPlay.setSelected(true);
				if (equalizatorLayout != null) {
					equalizatorLayout.start();
				}
			} else {
				btnPlay.setSelected(false);
				if (equalizatorLayout != null) {
					equalizatorLayout.stop();
				}
			}

			// Update button state
			if (mp.isLoading()) {
				// Unlike refreshUI, no time update is posted here, so the seek bar and labels keep
				// their last values until the task is posted again.
				btnPlay.setEnabled(false);
				GBLog.e(TAG, "VISIBLE");
				loadingIndicator.setVisibility(View.VISIBLE);
			} else {
				btnPlay.setEnabled(true);
				loadingIndicator.setVisibility(View.INVISIBLE);
				songProgressBar.setEnabled(true);
				if(mp.isPlaying()){
					GBLog.i(TAG, "SoundPodcastNewPlayer refreshUI onClick Play");
					if (equalizatorLayout != null) {
						equalizatorLayout.start();
					}
				} else {
					if (equalizatorLayout != null) {
						equalizatorLayout.stop();
					}
				}
			}

		} else {
			// Reset progress bar
			mHandler.removeCallbacks(mUpdateTimeTask);
			songProgressBar.setMax(100);
			songProgressBar.setProgress(0);
			btnPlay.setSelected(false);
			btnPlay.setEnabled(true);
			loadingIndicator.setVisibility(View.INVISIBLE);
			songProgressBar.setEnabled(false);
			if (equalizatorLayout != null) {
				equalizatorLayout.stop();
			}
		}
	}

	/**
	 * Start playing the sound
	 */
	public void play(){
		
		// The SoundManager is shared, so the listener is re-registered on each play to route
		// prepare, completion and error events to this view.
		mp.setMediaPlayerListener(this);

		// Without a sound nothing happens except the warning; the UI is not refreshed.
		if(currentlyShownSound==null){
			GBLog.w(TAG, "No sound to play");			
		}else{
			// Three cases: the player is paused and already prepared with this source, so it
			// resumes; something is playing, so it is paused and this source prepared; otherwise
			// this source is prepared. Preparation ends in onReadyToPlay, which starts playback.
			if(!mp.isPlaying() && mp.isPrepared(GBDownloadManager.instance().getDataSource(currentlyShownSound))){
				mp.start();
			}else if (mp.isPlaying()){
				mp.pause();
				mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
			}else {
				mp.prepareAsync(GBDownloadManager.instance().getDataSource(currentlyShownSound));
			}

			refreshUI();
		}
	}

	/**
	 * Pause the current sound
	 */
	public void pause(){
		// Paused playback makes the timer task stop reposting itself, so the time loop ends on its
		// own.
		mp.pause();
		refreshUI();
		if (equalizatorLayout != null) {
			equalizatorLayout.stop();
		}
	}

	/**
	 * Update timer on seekbar
	 * */
	private Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			
			// When the player holds another source, nothing is updated and the task is not
			// reposted, so the loop ends.
			if(mp.getDataSource() != null && mp.getDataSource().contains(GBDownloadManager.instance().getDataSource(currentlyShownSound))){
				long totalDuration = mp.getDuration();
				long currentDuration = mp.getCurrentPosition();
	
				// Displaying total duration and time completed playing
				mTotalDuration.setText(""+Utils.milliSecondsToTimer(totalDuration));
				mCurrentDuration.setText(""+Utils.milliSecondsToTimer(currentDuration));
	
				// Updating progress bar
				int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
				songProgressBar.setProgress(progress);
	
				// Once playback pauses or stops the loop ends; refreshUI posts it again.
				if (mp.isPlaying()) {
	
					// Run again after 100 milliseconds
					mHandler.postDelayed(this, 100);
				}
			}
		}
	};

	/**
	 * When user starts moving the progress handler
	 * */
	public void onStartTrackingTouch(SeekBar seekBar) {
		// remove message Handler from updating progress bar
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	/**
	 * When user stops moving the progress handler
	 * */
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Cancels pending updates first so a stale tick cannot move the thumb back before the seek
		// takes effect.
		mHandler.removeCallbacks(mUpdateTimeTask);
		int totalDuration = mp.getDuration();
		// Maps the thumb's progress value back into a position within totalDuration, in
		// milliseconds.
		int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

		// forward or backward to certain seconds
		mp.seekTo(currentPosition);

		// update timer progress again
		refreshUI();

	}

	/**
	 * On progress changed: nothing to do
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	/**
	 * When the track changing (when previous or next has been clicked), change the sound displayed in the player.
	 * @param _pSound
	 * @param _playIfNew
	 */
	public void songChanged(GBSound _pSound, boolean _playIfNew){
		// Set before play() and refreshUI so both work on the new sound.
		currentlyShownSound = _pSound;

		// Play
		if (_playIfNew) {
			// Auto-play happens only if nothing is playing; a sound that is already playing keeps
			// playing, and the bar shows the new sound in its reset state.
			if(!mp.isPlaying()){
				play();
			}
		}

		refreshUI();
	}

	@Override
	public void onError(String errorMessage) {
		// Lets the user retry; refreshUI is not called, so the selected state and equalizer stay
		// as they were.
		btnPlay.setEnabled(true);
		loadingIndicator.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onReadyToPlay() {
		// play() only prepares the source, so playback begins here once it is ready.
		mp.start();
		refreshUI();
	}

	@Override
	public void onCompletion() {
		// After stopping, refreshUI shows the stopped state, ending the timer loop and the
		// equalizer.
		mp.stop();
		refreshUI();
	}

	@Override
	public void onBufferingStart() {
	}

	@Override
	public void onBufferingEnd() {
		// Do nothing
	}

}
