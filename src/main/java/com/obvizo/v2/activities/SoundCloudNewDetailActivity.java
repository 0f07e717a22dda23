/*
 * Shows a swipeable detail screen for a list of SoundCloud items that share one player view. The
 * items, the starting index and the section id arrive as intent extras from startActivity and are
 * read in onCreate. Each page change calls setCurrentSound, which loads that item into the player
 * and updates the rewind and forward buttons. The player calls back into this activity: previous
 * and next move the pager, while start and stop run or halt the equalizer animation and record the
 * state in shouldStart.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundCloudNewDetailFragment;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;
import com.obvizo.v2.views.EqualizatorLayout;
import com.obvizo.v2.views.SoundCloudNewPlayer;

import java.util.ArrayList;
import java.util.List;

public class SoundCloudNewDetailActivity extends DetailSwipeActivity implements SoundCloudNewPlayer.SoundCloudNewPlayerListener
{
    /**
     * Section id used for the navbar, player tint, equalizer settings, stats and sharing; it is
     * read from the extra named "sectionIndex".
     */
    protected String mSectionId;
    protected int mSelectedIndex;

    private SoundCloudNewPlayer mPlayer;

    protected List<GBSoundCloud> mSounds;
    /**
     * Index last passed to setCurrentSound; clickOnPrevious and clickOnNext move relative to it.
     */
    private int currentPosition;
    /**
     * One-shot flag read by setCurrentSound: true makes the next loaded sound play at once, and it
     * is then cleared.
     */
    private boolean shouldAutoplay;

    /**
     * Set by clickOnStart and cleared by clickOnStop, so onCreate can start the equalizer if the
     * player has already reported playback.
     */
    private boolean shouldStart;

    private EqualizatorLayout equalizatorLayout;
    private LinearLayout llMainContainerEqualizator;

    /**
     * Packs the list, the selected index and the section id under the extra keys that onCreate
     * reads back, then plays a right-to-left slide transition.
     */
    public static void startActivity(Activity from, ArrayList<GBSoundCloud> sounds, int selectedSound, String sectionId)
    {
        Intent intent = new Intent(from, SoundCloudNewDetailActivity.class);
        intent.putParcelableArrayListExtra("items", sounds);
        intent.putExtra("selectedItem", selectedSound);
        intent.putExtra("sectionIndex", sectionId);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        mSectionId = bundle.getString("sectionIndex");

        mSelectedIndex = bundle.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");

        // Inflates the screen into the root container from DetailSwipeActivity before any
        // findViewById below, so those lookups can find their views.
        getLayoutInflater().inflate(R.layout.sound_cloud_new_detail_classic_activity, mRootContainer, true);

        mNavbar = (CommonNavbar)findViewById(R.id.souncloud_navbar);
        mNavbar.initUI(mSectionId, -1);

        CommonNavbarButton back = CommonNavbarButton.createBackButton(this, mSectionId);
        mNavbar.addLeftButton(back, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SoundCloudNewDetailActivity.this.finish();
            }
        });

        
        CommonNavbarButton share = CommonNavbarButton.createShareButton(this, mSectionId);
        mNavbar.addRightButton(share, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clickOnShare();
            }
        });  

        mPlayer = (SoundCloudNewPlayer)findViewById(R.id.souncloud_player);
        mPlayer.setListener(this);
        mPlayer.initUI(this, Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId));

        mPager = (ViewPager) findViewById(R.id.souncloud_viewpager);

        // The pager is placed on the selected index before the page listener is attached, so this
        // jump does not fire onPageSelected; the first sound is loaded by hand below.
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mSelectedIndex);
        mPagerAdapter.notifyDataSetChanged();

        // Clearing the flag first makes the opening sound load without starting playback.
        shouldAutoplay = false;
        setCurrentSound(mSelectedIndex);

        // Records the first shown item for stats, since onPageSelected only covers later pages.
        StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), 
        		mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
        // On each swipe or button move, the new page's sound is loaded, then a page view is
        // tracked and the item is recorded for stats.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                setCurrentSound(position);
                
                StatsManager.getInstance().trackPageView("SoundCloudDetail");

                
                StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(mPager.getCurrentItem()), 
                		mSounds.get(mPager.getCurrentItem()).getThumbnail(), mSectionId);
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
        
        //----------------------------------------------------
        //				     Equalizer Effect
        //----------------------------------------------------
        llMainContainerEqualizator = (LinearLayout)findViewById(R.id.llMainContainerEqualizator);
        // The equalizer is always built, so start and stop calls stay valid even when it is not
        // attached to the layout.
        equalizatorLayout = new EqualizatorLayout(this);
        int colorEqualiztor = Settings.getGbsettingsSectionDetailEqualizerColor(mSectionId);
        float opacityEqualiztor = Settings.getGbsettingsSectionDetailEqualizerOpacity(mSectionId);
        // Merges the section's equalizer color with its configured opacity into one color value.
        equalizatorLayout.setColorEqualizator(UiUtils.addOpacity(colorEqualiztor, opacityEqualiztor));
        boolean enableEqualiztor = Settings.getGbsettingsSectionDetailEqualizerEnabled(mSectionId);
        if(enableEqualiztor)
        {
        	llMainContainerEqualizator.addView(equalizatorLayout);
        }
        
        
        // Starts the animation if playback began before the equalizer existed.
        if(shouldStart && equalizatorLayout != null)
        {
        	equalizatorLayout.start();
        }
    }

    public void setCurrentSound(int position)
    {
        currentPosition = position;

        GBSoundCloud sound = null;
        if (mSounds != null)
        {
            sound = mSounds.get(position);
            if (sound != null)
            {
                // Passes the one-shot autoplay flag, which is true only when a previous or next
                // click caused this page change.
                mPlayer.songChanged(sound, shouldAutoplay);
            }
        }
        shouldAutoplay = false;

        // Turns off the edge buttons at the ends of the list; for example, with 3 sounds, position
        // 0 disables rewind and position 2 disables forward.
        mPlayer.setRewindEnabled(position != 0);
        mPlayer.setForwardEnabled(position != mSounds.size() - 1);
    }

    @Override
    protected Fragment newFragment(int position)
    {
        // Builds each page from the item at the same index, so pages and mSounds stay aligned.
        return new SoundCloudNewDetailFragment(mSectionId, mSounds.get(position));
    }

    @Override
    protected int nbFragments()
    {
        return mSounds.size();
    }

    /**
     * Does nothing on the first item; otherwise arms autoplay and animates one page back, which
     * reaches setCurrentSound through onPageSelected.
     */
    @Override
    public void clickOnPrevious()
    {
        if (currentPosition > 0)
        {
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition - 1, true);
        }
    }

    /**
     * Arms autoplay and animates the pager one page forward, so the sound loaded by onPageSelected
     * starts playing.
     */
    @Override
    public void clickOnNext()
    {
        if (currentPosition <= mSounds.size() - 1)
        {
            shouldAutoplay = true;
            mPager.setCurrentItem(currentPosition + 1, true);
        }
    }
    public void clickOnShare()
    {
        // Reads the pager's current page rather than currentPosition.
        GBSoundCloud currentSound = mSounds.get(mPager.getCurrentItem());

        IntentUtils.share(this, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId(), mSectionId);
    }

	/**
	 * Called by the player when playback starts; it runs the equalizer and records the state for
	 * onCreate.
	 */
	@Override
	public void clickOnStart() 
	{
		if(equalizatorLayout != null)
		{
			equalizatorLayout.start();
		}
		shouldStart = true;
	}

	/**
	 * Called by the player when playback stops; it halts the equalizer and clears the recorded
	 * state.
	 */
	@Override
	public void clickOnStop() 
	{
		if(equalizatorLayout != null)
		{
			equalizatorLayout.stop();
		}
		shouldStart = false;
	}
}
