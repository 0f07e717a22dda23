/*
 * Player controls bound to the shared SoundManager singleton: a play/pause button, previous/next
 * buttons, a seek bar with elapsed and total times, and a loading spinner. songChanged sets the
 * sound on show, and play and pause drive the manager, which reports back through
 * MediaPlayerListener. Each path ends in refreshUI, which checks whether the manager holds the
 * shown sound and then either starts a 100 ms polling task or resets the controls. The outer
 * listener gets next/previous clicks and start/stop notices. initUI must run before the other
 * methods, and refreshUI calls the listener without a null check, so setListener has to come
 * first.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.media.SoundManager;

public class SoundCloudNewPlayer extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SoundManager.MediaPlayerListener
{
	/**
	 * Log tag used with GBLog in play.
	 */
	private static final String TAG = SoundCloudNewPlayer.class.getSimpleName();
    
    public interface SoundCloudNewPlayerListener
    {
        void clickOnPrevious();
        void clickOnNext();
        void clickOnStart();
        void clickOnStop();
    }
    
    //UI
    private ImageButton btnPlay;
    private ImageButton btnForward;
    private ImageButton btnBackward;
    private SeekBar songProgressBar;
    private TextView mCurrentDuration;
    private TextView mTotalDuration;
    private ProgressBar loadingIndicator;
    
    //MEDIA PLAYER
    private SoundManager mp = SoundManager.instance();
    
    //Handler to update UI timer, progress bar etc,.
    private Handler mHandler = new Handler();
    /**
     * Polling step run on the handler's thread. It returns early when nothing is loaded or when
     * the loaded source does not contain the shown sound's stream URL, so another sound cannot
     * drive this view. Otherwise it writes both times and the progress, and re-posts itself every
     * 100 ms only while playing, so the loop ends by itself on pause or stop.
     */
    private Runnable mUpdateTimeTask = new Runnable() 
    {
           public void run() 
           {
              if (mp.getDataSource() == null)
              {
                  return;
              }
              // This is a substring match, so any data source that includes the stream URL counts
              // as the shown sound.
              if (!mp.getDataSource().contains(currentlyShownSound.getStreamUrl()))
              {
                  return;
              }
              long totalDuration = mp.getDuration();
              long currentDuration = mp.getCurrentPosition();
            
              // Updating progress bar
              mTotalDuration.setText("" + Utils.milliSecondsToTimer(totalDuration));
              mCurrentDuration.setText("" + Utils.milliSecondsToTimer(currentDuration));
              
              // The progress comes from Utils.getProgressPercentage and is written into the seek
              // bar, whose range the reset branch of refreshUI sets to 0–100.
              int progress = Utils.getProgressPercentage(currentDuration, totalDuration);
              songProgressBar.setProgress(progress);
              
              // Run this task again after 100 milliseconds
              if (mp.isPlaying())
              {
                  mHandler.postDelayed(this, 100);
              }
           }
        };
    
    
    
    //LISTENER
    private SoundCloudNewPlayerListener listener;
    
    public SoundCloudNewPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public SoundCloudNewPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundCloudNewPlayer(Context context) {
        super(context);
    }
    
    /**
     * Returning true consumes any touch that reaches this layout itself, so taps on empty areas do
     * not fall through to views behind it; child controls still get their touches first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
    
    public void setListener(SoundCloudNewPlayerListener listener)
    {
        this.listener = listener;
    }
    
    //INIT
    @SuppressLint("NewApi")
    public void initUI(final Context context, int mainColor)
    {
        //LAYOUT
        LayoutInflater.from(context).inflate(R.layout.sound_cloud_new_player, this, true);

        //VIEWS
        btnPlay = (ImageButton) findViewById(R.id.player_play_btn);
        btnForward = (ImageButton) findViewById(R.id.player_forward_btn);
        btnBackward = (ImageButton) findViewById(R.id.player_rewind_btn);
        songProgressBar = (SeekBar) findViewById(R.id.player_seekbar);
        loadingIndicator = (ProgressBar) findViewById(R.id.player_loading_indicator);
        mCurrentDuration = (TextView) findViewById(R.id.player_left_duration);
        mTotalDuration = (TextView) findViewById(R.id.player_right_duration);
        mCurrentDuration.setTextColor(mainColor);
        mTotalDuration.setTextColor(mainColor);
        songProgressBar.setOnSeekBarChangeListener(this);

        // Must come after the lookups, because it sets drawables on the buttons and the seek bar.
        manageButtonsColor(context, mainColor);
        
        // MULTIPLY tints the spinner's indeterminate drawable with mainColor.
        loadingIndicator.getIndeterminateDrawable().setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        
        //LISTENERS
        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {
                if (listener != null)
                    listener.clickOnNext();
            }
        });
        
        btnBackward.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) 
            {
                if (listener != null)
                    listener.clickOnPrevious();
            }
        });
        
        btnPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) 
            {
                // This pauses only when the manager reports the shown sound's URL as playing.
                // Every other case, including no sound at all, goes to play(), which just logs a
                // warning when nothing is shown.
                if (currentlyShownSound != null && mp.isPlaying(currentlyShownSound.getStreamUrl()))
                    pause();
                else
                    play();
            }
        });
        
        refreshUI();
    }
    
    /**
     * When disabled, the forward and rewind buttons show the half-opacity icons set up in
     * manageButtonsColor.
     */
    public void setRewindEnabled(boolean enabled)
    {
        btnBackward.setEnabled(enabled);
    }
    
    public void setForwardEnabled(boolean enabled)
    {
        btnForward.setEnabled(enabled);
    }
    
    //refresh ui
    
    private GBSoundCloud currentlyShownSound;
    
    /**
     * Requires exact equality between the shown stream URL and the manager's dataSource field; the
     * result is false whenever either value is null.
     */
    public boolean isCurrentSongTheSongDisplayed()
    {
        return currentlyShownSound != null && currentlyShownSound.getStreamUrl() != null && mp.dataSource != null && currentlyShownSound.getStreamUrl().equals(mp.dataSource);
    }
    
    /**
     * If the shown sound is the loaded one, the button's selected state mirrors isPlaying
     * (selected shows the pause icon). While loading, it disables play, shows the spinner and
     * reports stop; otherwise it starts polling and reports start if playing. If the shown sound
     * is not the loaded one, the controls are reset.
     */
    public void refreshUI()
    {
        if (isCurrentSongTheSongDisplayed())
        {
            if (mp.isPlaying())
            {
                btnPlay.setSelected(true);
            }
            else
            {
                btnPlay.setSelected(false);
            }
            
            if (mp.isLoading())
            {
                btnPlay.setEnabled(false);
                GBLog.e("SERGIO", "VISIBLE");

                loadingIndicator.setVisibility(VISIBLE);
                listener.clickOnStop();
            }
            else
            {
                // Posting here runs one update even when paused, so the times show the paused
                // position; the task repeats only while playing.
                mHandler.post(mUpdateTimeTask);
                btnPlay.setEnabled(true);
                loadingIndicator.setVisibility(View.INVISIBLE);
                songProgressBar.setEnabled(true);
                if (mp.isPlaying())
                {
                    listener.clickOnStart();
                }
                
            }
        }
        else
        {
            mHandler.removeCallbacks(mUpdateTimeTask);
            
            songProgressBar.setMax(100);
            songProgressBar.setProgress(0);
            if (currentlyShownSound != null)
                mTotalDuration.setText("" + Utils.milliSecondsToTimer(currentlyShownSound.getDuration()));
            mCurrentDuration.setText("00:00");
            
            btnPlay.setSelected(false);
            btnPlay.setEnabled(true);
            loadingIndicator.setVisibility(View.INVISIBLE);
            // The seek bar is disabled while the shown sound is not the loaded one, so dragging it
            // cannot seek a different sound.
            songProgressBar.setEnabled(false);
            listener.clickOnStop();
        }
        
        
    }

    
    //BUTTON ACTIONS
    
    public void play()
    {
        // Registers this view on every call, so the manager's ready, completion and error
        // callbacks reach this player.
        mp.setMediaPlayerListener(this);
        
        if (currentlyShownSound == null)
        {
            GBLog.w(TAG, "No sound to play");
        } 
        else
        {
            // There are three cases: paused but already prepared for this URL resumes at once;
            // anything playing is paused and this URL is prepared; otherwise this URL is prepared.
            // Preparation ends in onReadyToPlay, which starts playback.
            if (!mp.isPlaying() && mp.isPrepared(currentlyShownSound.getStreamUrl()))
            {
                mp.start();
            }
            else if (mp.isPlaying())
            {
                mp.pause();
                mp.prepareAsync(currentlyShownSound.getStreamUrl());
            }
            else
            {
                mp.prepareAsync(currentlyShownSound.getStreamUrl());
            }
            refreshUI();
        }
    }
    
    public void pause()
    {
        mp.pause();
        refreshUI();
        // After pausing the shown sound, refreshUI's not-loading branch sends no notice, so the
        // stop notice is sent here.
        listener.clickOnStop();
    }
    
    @Override
    public void onProgressChanged(SeekBar ignore, int progress, boolean fromUser)
    {
        
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) 
    {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) 
    {
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Converts the bar's progress into milliseconds with Utils.progressToTimer against the
        // manager's duration. After the seek, refreshUI restarts polling if the shown sound is
        // still loaded.
        int totalDuration = mp.getDuration();
        int currentPosition = Utils.progressToTimer(songProgressBar.getProgress(), totalDuration);

        // forward or backward to certain seconds
        mp.seekTo(currentPosition);

        // update timer progress again
        refreshUI();
    }

    //SONG MANAGEMENT
    
    public void songChanged(GBSoundCloud pSoundCloud, boolean autoPlay)
    {
        // Auto-play starts only when nothing is playing, so a playing sound is not interrupted;
        // refreshUI runs in either case.
        currentlyShownSound = pSoundCloud;
        
        if (autoPlay && !mp.isPlaying())
        {
            play();
        }
        
        refreshUI();
    }

    @Override
    public void onError(String errorMessage) {
        
        // Only re-enables the play button and hides the spinner; the selection and seek bar keep
        // their state.
        btnPlay.setEnabled(true);
        loadingIndicator.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReadyToPlay() {
        // Playback starts as soon as the preparation requested by play() completes.
        mp.start();
        refreshUI();
    }

    @Override
    public void onCompletion() {
        // Stops the manager and redraws; the later explicit call makes sure the outer listener
        // hears the stop.
        mp.stop();
        refreshUI();
        listener.clickOnStop();
    }

    @Override
    public void onBufferingStart() 
    {
        
    }

    @Override
    public void onBufferingEnd() 
    {
        
    }
    
    //SKIN
    
    private void manageButtonsColor(Context context, int mainColor)
    {
        Resources res = context.getResources();
        
        Drawable pauseD = res.getDrawable(R.drawable.player_pause_button_retina);
        // The bitmap is copied as a mutable ARGB_8888 bitmap, so the half-opacity variant is built
        // from its own bitmap rather than the resource's.
        BitmapDrawable pauseB = new BitmapDrawable(res, (((BitmapDrawable)pauseD).getBitmap().copy( Bitmap.Config.ARGB_8888 , true)));
        
        StateListDrawable states = new StateListDrawable();
        
        // Entries are matched in order: selected and pressed shows a half-opacity pause; selected
        // shows pause; pressed shows a half-opacity play; disabled is transparent; the default is
        // play. Because selected is checked before disabled, a selected disabled button still
        // shows pause, while an unselected one shows nothing while loading.
        states.addState(new int[] { android.R.attr.state_selected , android.R.attr.state_pressed }, UiUtils.addOpacity(pauseB, 0.5f));
        states.addState(new int[] { android.R.attr.state_selected }, pauseD);
        
        Drawable playD = res.getDrawable(R.drawable.player_play_button); 
        BitmapDrawable playB = new BitmapDrawable(res, (((BitmapDrawable)playD).getBitmap().copy( Bitmap.Config.ARGB_8888 , true)));
        states.addState(new int[] { android.R.attr.state_pressed    }, UiUtils.addOpacity(playB, 0.5f));
        states.addState(new int[] { -android.R.attr.state_enabled }, new ColorDrawable(Color.TRANSPARENT));
        
        
        states.addState(new int[] { }, playD);
        
        btnPlay.setImageDrawable(states);
        // The color filter multiplies every state's image by mainColor, tinting the whole state
        // list at once.
        btnPlay.setColorFilter(mainColor,PorterDuff.Mode.MULTIPLY);
        
        states = new StateListDrawable();
        Drawable forwardD = res.getDrawable(R.drawable.player_right_button_retina);
        BitmapDrawable forwardB = new BitmapDrawable(res, (((BitmapDrawable)forwardD).getBitmap().copy( Bitmap.Config.ARGB_8888 , true)));
        states.addState(new int[] { android.R.attr.state_pressed    }, UiUtils.addOpacity(forwardB, 0.5f));
        // A disabled forward button shows the same half-opacity image used for pressed.
        states.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(forwardB, 0.5f));
            
        states.addState(new int[] { }, forwardD);
        
        btnForward.setImageDrawable(states);
        btnForward.setColorFilter(mainColor,PorterDuff.Mode.MULTIPLY);
        
        states = new StateListDrawable();
        Drawable rewindD = res.getDrawable(R.drawable.player_left_button_retina);
        BitmapDrawable rewindB = new BitmapDrawable(res, (((BitmapDrawable)rewindD).getBitmap().copy( Bitmap.Config.ARGB_8888 , true)));
        
        states.addState(new int[] { android.R.attr.state_pressed    }, UiUtils.addOpacity(rewindB, .5f));
        states.addState(new int[] { -android.R.attr.state_enabled }, UiUtils.addOpacity(rewindB, .5f));
            
        states.addState(new int[] { }, rewindD);
        
        btnBackward.setImageDrawable(states);
        btnBackward.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        
        Drawable thumb = res.getDrawable(R.drawable.sound_podcast_player_thumb);
        thumb.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        songProgressBar.setThumb(thumb);
        
        // The cast requires the seek bar's progress drawable, from the layout, to be a
        // LayerDrawable; the filter tints all of its layers.
        LayerDrawable layerDrawable = (LayerDrawable) songProgressBar.getProgressDrawable();
        layerDrawable.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
    }

}
