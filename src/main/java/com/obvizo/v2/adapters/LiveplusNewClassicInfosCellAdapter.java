/*
 * Pager adapter for a live radio screen: each page is a LivePlusNewClassicCell for one GBLivePlus
 * entry, and the last page is the current-song cell that carries the play button and the
 * playing/loading state. The owning fragment pushes new entries through refresh and playback state
 * through refreshCurrentSongCellUI, and instantiateItem applies the last known state to each new
 * page. Built pages are kept in mViews by position, so refresh can update their duration and
 * jacket image without rebuilding them.
 */
package com.obvizo.v2.adapters;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.fragments.live.LivePlusRadioNewClassic;
import com.obvizo.v2.models.GBLivePlus;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.cells.LivePlusNewClassicCell;

import java.util.ArrayList;
import java.util.List;

public class LiveplusNewClassicInfosCellAdapter extends PagerAdapter {

    private List<GBLivePlus> mItems;
    private List<View> mViews;
    private int mPlayerColor;
    private int mBackgroundColor = 0;
    private LivePlusRadioNewClassic livePlusFragment;
    private boolean mIsPlaying;
    private boolean mIsLoading;
    private Typeface mInfosTypeface;
    private int mInfosSize;
    private int mInfosColor;
    private String mLiveDefaultThumb;
    private boolean mHistoryEnabled;
    /**
     * Tag that marks the current-song page so destroyItem can recognise it.
     */
    private final String currentSongCellTag = "firstView";
    private final static String TAG = LiveplusNewClassicInfosCellAdapter.class.getSimpleName();
    /**
     * The attached current-song page, or null when there is none; it receives the spin and
     * play-state updates.
     */
    private LivePlusNewClassicCell mCurrentSongCell;

    public LiveplusNewClassicInfosCellAdapter(LivePlusRadioNewClassic pLiveplusFragmentNewClassic,
    		int pPlayerColor, int pFontSize, Typeface pFontTypeface, boolean pHistoryEnabled, String pLiveDefaultThumb) {

        livePlusFragment = pLiveplusFragmentNewClassic;

        mItems = new ArrayList<GBLivePlus>();
        mViews = new ArrayList<View>();

        mPlayerColor = pPlayerColor;
        mIsPlaying = false;
        mIsLoading = false;
        mInfosTypeface = pFontTypeface;
        mInfosSize = pFontSize;
        // Info text uses the player colour at 40% opacity.
        mInfosColor = UiUtils.addOpacity(mPlayerColor, (float)0.40);
        mLiveDefaultThumb = pLiveDefaultThumb;
        mHistoryEnabled = pHistoryEnabled;
    }

    public void refresh(List<GBLivePlus> pItems) {
        mItems.clear();
        mItems.addAll(pItems);

        // The old current-song cell stops spinning before its entry changes.
        if (mCurrentSongCell != null)
            mCurrentSongCell.stopSpinning();

        // Only pages already built are updated, and null gaps in mViews are skipped; entries past
        // the end of mViews wait for instantiateItem.
        for (int i = 0; i < mItems.size() && i < mViews.size(); i++) {
            View vSaved = mViews.get(i);
            if (vSaved == null)
                continue;

            TextView durationText = (TextView) vSaved.findViewById(R.id.liveplus_cell_duration);
            durationText.setText(Utils.secondsToTimer(mItems.get(i).getDuration()));
            ImageView jacketImage = (ImageView) vSaved.findViewById(R.id.liveplus_cell_jacket_picture);
            DataManager.instance().loadItemImage(mItems.get(i).getSongImage(), jacketImage,
            		BitmapFactory.decodeResource(GBApplication.getAppResources(), R.drawable.live_plus_default_thumb_retina),
                    true, false, false);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	// Only the current-song page owns the spinner, so only its removal clears
    	// mCurrentSongCell.
    	if (((View)object).getTag() != null && ((View)object).getTag().equals(currentSongCellTag)) {
    		mCurrentSongCell.stopSpinning();
	        mCurrentSongCell = null;
	        GBLog.d(TAG, "destroying item");
        }

        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LivePlusNewClassicCell cell = new LivePlusNewClassicCell(container.getContext());
        // With no entries yet, the single page is built with null data.
        if (mItems.size() != 0) {
        	cell.initUI(mBackgroundColor, mPlayerColor, mInfosColor, mInfosSize, mInfosTypeface, mItems.get(position), this, mLiveDefaultThumb);
        } else {
        	cell.initUI(mBackgroundColor, mPlayerColor, mInfosColor, mInfosSize, mInfosTypeface, null, this, mLiveDefaultThumb);
        }

        container.addView(cell);

        // Only the last page is the current song. With 3 entries and history on, pages 0 and 1
        // hide their play button, and page 2 gets the tag and the click listener and becomes
        // mCurrentSongCell.
        if (position != getCount() - 1) {
            cell.getPlayButton().setVisibility(View.INVISIBLE);
        } else {
            cell.setTag(currentSongCellTag);
            cell.getPlayButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    livePlusFragment.onPlayClicked();
                }
            });
            mCurrentSongCell = cell;
        }
        // Re-applies the stored playing/loading state, which a page built after the last state
        // change would otherwise miss.
        refreshCurrentSongCellUI(mIsPlaying, mIsLoading);
        // mViews is indexed by position, and an existing entry is replaced. Positions not built
        // yet hold null, so a page past the end (e.g. the last page opened first) is still tracked.
        if (mViews.size() > position)
            mViews.remove(position);
        while (mViews.size() < position)
            mViews.add(null);
        try {
            mViews.add(position, cell);
        } catch (Exception e) {
            GBLog.w(TAG, e.getMessage());
        }
        return cell;
    }

    @Override
    public int getCount() {
        // One page when there are no entries yet or history is off; in that case position 0 is
        // both the only page and the current-song page, showing the first entry of mItems.
        return (mItems.size() == 0 || !mHistoryEnabled) ? 1 : mItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager drop and rebuild every page on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void refreshCurrentSongCellUI(boolean pIsPlaying, boolean pIsLoading) {
        // The state is stored even when there is no current-song cell, so the next one built
        // starts with it.
        mIsPlaying = pIsPlaying;
        mIsLoading = pIsLoading;
        if (mCurrentSongCell != null) {
            mCurrentSongCell.refreshUI(pIsPlaying, pIsLoading);
	    }
    }
}
