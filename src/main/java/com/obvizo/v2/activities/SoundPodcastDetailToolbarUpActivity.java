/*
 * Sets up the podcast detail screen on top of SoundPodcastNewDetailActivity's data. It inflates
 * the layout, builds a toolbar whose buttons depend on section settings and sharing setup, and
 * lets placeToolbar put it in place; the subclasses override only that. It then wires the pager.
 * On each selected page, showPage loads its sound into the mini player and refreshes the favorite
 * and like states, and the page is counted as a view. currentPosition, shouldAutoplay and the
 * liked list are state shared with the parent. Like results come back through the listener
 * callbacks, which update both the list and the like button.
 */
package com.obvizo.v2.activities;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.media.SoundManager;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.CommonToolbarItem.ItemType;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.UpToolbarItem;

import java.util.List;

/**
 * Podcast pages with the toolbar up in the navbar, in place of the title; the swipe and android
 * hosts extend it and only put the toolbar elsewhere. The toolbar has font - and +, favorite (with
 * the bookmarks module), comment and share as the section enables them, like (with a Facebook app)
 * and Pocket (with a Pocket key). Previous / next autoplay the new page by pressing its play button.
 */
public class SoundPodcastDetailToolbarUpActivity extends SoundPodcastNewDetailActivity {

	/**
	 * Used only by subclasses that place the toolbar at the bottom.
	 */
	protected ViewGroup mBottomBar;
	/**
	 * Null when the button was not added; every use checks for null first.
	 */
	private CommonToolbarItem mFavoriteItem;
	private CommonToolbarItem mLikeItem;
	/**
	 * Set once updateLikedItems has delivered a non-empty list; until then liked() changes only
	 * the button.
	 */
	private boolean mLikesKnown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.sound_podcast_new_detail_activity, mRootContainer, true);
		mRootContainer.setBackground(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));
		initNavbar(R.id.sound_podcast_navbar);
		mPodcastUnderNavbar = findViewById(R.id.sound_podcast_under_navbar);
		mPodcastUnderNavbar.setBackgroundColor(Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId));
		mBottomBar = (ViewGroup) findViewById(R.id.sound_podcast_bottom_bar);
		mMiniPlayer = (SoundPodcastMiniPlayer) findViewById(R.id.sound_podcast_miniplayer);
		mMiniPlayer.initUI(this, Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionDetailPlayertintcolor(mSectionId));
		// Built before the pager, because showPage on the first page reads the favorite and like
		// items that createToolbar assigns.
		placeToolbar(createToolbar());

		mPager = (ViewPager) findViewById(R.id.sound_podcast_pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mSelectedIndex);
		// The first page is shown and tracked by hand, because the listener is set after
		// setCurrentItem and never sees the initial selection.
		currentPosition = mPager.getCurrentItem();
		showPage(currentPosition);
		trackPage(currentPosition);
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPosition = position;
				showPage(position);
				trackPage(position);
				// The flag is cleared at once, so one autoplay request plays only one page change.
				if (shouldAutoplay) {
					shouldAutoplay = false;
					autoplay(position);
				}
				simulateScroll();
			}
		});
		// Like states are fetched only when the like button exists.
		if (mLikeItem != null) {
			launchLikeInit();
		}
	}

	/** Puts the toolbar where the template wants it: here in the navbar, in place of the title. */
	protected void placeToolbar(AbstractToolbar toolbar) {
		mNavbar.addToolbar(toolbar, false, false);
	}

	private AbstractToolbar createToolbar() {
		AbstractToolbar toolbar = new AbstractToolbar(this) {
		};
		toolbar.setGravity(Gravity.CENTER);
		add(toolbar, R.drawable.toolbar_font_minus, ItemType.FONT_MINUS);
		add(toolbar, R.drawable.toolbar_font_plus, ItemType.FONT_PLUS);
		if (Settings.isModulePresent(ModuleType.BOOKMARK)) {
			mFavoriteItem = add(toolbar, R.drawable.toolbar_favorite, ItemType.FAVORITE);
		}
		if (Settings.getGbsettingsSectionDetailCommentsenabled(mSectionId) || Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
			add(toolbar, R.drawable.comments, ItemType.COMMENT);
		}
		if (Settings.getGbsettingsSectionDetailShareenabled(mSectionId)) {
			add(toolbar, R.drawable.share, ItemType.SHARE);
		}
		if (FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
			mLikeItem = add(toolbar, R.drawable.toolbar_like, ItemType.LIKE);
		}
		if (PocketSharer.getInstance().getPocketConsumerKey() != null) {
			add(toolbar, R.drawable.toolbar_pocket, ItemType.POCKET);
		}
		return toolbar;
	}

	private CommonToolbarItem add(ViewGroup toolbar, int icon, ItemType type) {
		UpToolbarItem item = new UpToolbarItem(this);
		item.initUIOther(this, mSectionId, null, Color.TRANSPARENT, BitmapFactory.decodeResource(getResources(), icon),
				UpToolbarItem.Type.ROUNDED, this, type);
		toolbar.addView(item);
		return item;
	}

	/** The page's sound in the mini player, its favorite and like states in the toolbar. */
	private void showPage(int position) {
		// The position must be within mSounds, as the pager has one page per sound.
		GBSound sound = mSounds.get(position);
		mMiniPlayer.setSound(sound);
		if (mFavoriteItem != null) {
			mFavoriteItem.setSelected(DataManager.instance().isFavorite(sound));
		}
		if (mLikeItem != null) {
			mLikeItem.setSelected(isItemLikedWithItsPosition(position));
		}
	}

	private void trackPage(int position) {
		StatsManager.getInstance().trackPageView("SoundDetail");
		StatsManager.getInstance().checkListAndAddItemForStats(mSounds.get(position), mSounds.get(position).getThumbnail(), mSectionId);
	}

	/** Starts the page's sound as its play button does, unless it already plays. */
	private void autoplay(int position) {
		Fragment page = mPagerAdapter.getItem(position);
		// Autoplay does nothing when the page has no view yet or no play button.
		View play = page.getView() != null ? page.getView().findViewById(R.id.player_play_btn) : null;
		// A sound whose data source already plays is not pressed again.
		if (play != null && !SoundManager.instance().isPlaying(GBDownloadManager.instance().getDataSource(mSounds.get(position)))) {
			play.performClick();
		}
	}

	@Override
	public void updateLikedItems(List<Boolean> areLiked) {
		super.updateLikedItems(areLiked);
		// Once any non-empty list has arrived the flag stays true; a later empty list does not
		// reset it.
		mLikesKnown |= !areLiked.isEmpty();
		// Redraws the current page so that the like button matches the new list.
		showPage(currentPosition);
	}

	@Override
	public void onLikeSuccess() {
		liked(true);
		showLikeStatus(this, true);
	}

	@Override
	public void onLikeError() {
		showLikeStatus(this, false);
	}

	@Override
	public void onUnlikeSuccess() {
		liked(false);
		showUnlikeStatus(this, true);
	}

	@Override
	public void onUnlikeError() {
		showUnlikeStatus(this, false);
	}

	private void liked(boolean isLiked) {
		// Writes into the liked list only once it has been filled; the button state is updated
		// either way.
		if (mLikesKnown) {
			setItemLikedOnList(currentPosition, isLiked);
		}
		if (mLikeItem != null) {
			mLikeItem.setSelected(isLiked);
		}
	}
}
