/*
 * Lists the items of one section page in a ListView inside a PullToRefreshLayout, fetched through
 * DataManager.getItems with this fragment receiving itemsRetrieved or itemsNotRetrieved. Items
 * live in the superclass's shared list (getmItemsList). The adapter reads that list by position
 * after a spacer cell and, when search is on, the search bar, so a list position is the item index
 * plus 1 or 2. Results replace the items on a first load or pull to refresh and are appended on
 * load more, and each result's next page decides whether more can load.
 */
package com.obvizo.v2.fragments.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.SoundCloudNewDetailActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarAndroidActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarSwipeActivity;
import com.obvizo.v2.activities.SoundPodcastDetailToolbarUpActivity;
import com.obvizo.v2.adapters.NewSearchListAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBSoundCloud;
import com.obvizo.v2.views.PullToRefreshLayout;

import java.util.ArrayList;

/**
 * One page (a subsection, or the section itself) of a podcast or SoundCloud section: the feed's
 * episodes or tracks a row (thumbnail, title, date), with pull to refresh and load more. A tap
 * opens the podcast pager the section's detail template names, or the SoundCloud pager, on the
 * tapped item.
 */
public class SoundListClassic extends SearchMulticatListFragment implements AdapterView.OnItemClickListener {

	private ListView mList;
	/**
	 * Kept so itemsRetrieved can notify it and unlockFromGoneFishing can be given it.
	 */
	private BaseAdapter mAdapter;
	private PullToRefreshLayout mPullLayout;

	public SoundListClassic() {
		super();
	}

	@SuppressLint("ValidFragment")
	public SoundListClassic(String sectionId, int subsectionIndex) {
		super(sectionId, subsectionIndex);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mPullLayout = new PullToRefreshLayout(getActivity());
		// Index 0 puts the pull layout below any views the superclass already added to the content
		// view.
		getContentView().addView(mPullLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		if (mSearchEnabled) {
			// Hidden until the first page arrives; itemsRetrieved shows it again.
			mSearchLL.setVisibility(View.GONE);
		}
		// The view passed in is the search bar when search is on, else the first cell.
		mList = (ListView) mPullLayout.initUI(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, 0, 0, mUnderNavbar,
				mSearchEnabled ? mSearchLL : mFirstCell, mCategoryTemplate, mSectionId, getParentFragment(), this);
		mList.setPadding(Settings.getGbsettingsSectionsMarginLeft(mSectionId, true), 0, Settings.getGbsettingsSectionsMarginRight(mSectionId, true),
				Settings.getGbsettingsSectionsMarginBottom(mSectionId, true));
		// With clip-to-padding off, rows scroll through the side and bottom margins instead of
		// being cut off at them.
		mList.setClipToPadding(false);
		mAdapter = new SoundsAdapter();
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(this);
		// Starts the first load; the answer arrives later through itemsRetrieved or
		// itemsNotRetrieved.
		DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);
		return v;
	}

	@Override
	public void itemsNotRetrieved() {
		// Closes only the gesture that started the failed load.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(false);
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		}
		// When the app is deactivated, load more is turned off and the gone fishing state is shown
		// on the list; any other failure only updates the empty-content image.
		if (DataManager.instance().isAppDeactivate()) {
			mPullLayout.setNoMore(true);
			processGoneFishing(mList);
		} else {
			manageNoContentImageDisplay();
		}
	}

	@Override
	public void itemsRetrieved(IDataManager.ItemsContainer container) {
		// Clears any gone fishing state left by an earlier failure before the new items are shown.
		unlockFromGoneFishing(mList, mAdapter);
		// A pull to refresh replaces the items, a load more appends to them, and any other result
		// that is not a load more (the first load) replaces them. For example, a load more with 20
		// items shown and 20 new ones leaves 40.
		if (mPullLayout.isPtrRefreshed()) {
			mPullLayout.hidePullToRefresh(true);
			getmItemsList().clear();
		} else if (mPullLayout.isRtlmRefreshed()) {
			mPullLayout.hideReleaseToLoadMore();
		} else if (!container.isRTLM) {
			getmItemsList().clear();
		}
		// A null next page means the feed has no more pages, so load more is switched off.
		mNextPage = container.nextPage;
		mPullLayout.setNoMore(mNextPage == null);
		getmItemsList().addAll(container.items);
		mAdapter.notifyDataSetChanged();
		// After a fresh page, the search bar is shown and the list is scrolled so position 1, the
		// search bar, sits at the category offset from the top.
		if (!container.isRTLM && mSearchEnabled) {
			mSearchLL.setVisibility(View.VISIBLE);
			mList.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			mList.setSelectionFromTop(1, getCategoryOffset());
		}
		manageNoContentImageDisplay();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count the spacer and, with search on, the search bar. For example, with search
		// on, position 2 is item 0 and positions 0 and 1 are ignored.
		int index = position - (mSearchEnabled ? 2 : 1);
		if (index < 0) {
			return;
		}
		Activity activity = getActivity();
		// SoundCloud sections pass only the GBSoundCloud items, so the tapped item's index is
		// looked up again in that filtered list.
		if (Settings.getGbsettingsSectionsType(mSectionId) == ModuleType.SOUNDCLOUD) {
			ArrayList<GBSoundCloud> sounds = new ArrayList<GBSoundCloud>();
			for (GBItem item : getmItemsList()) {
				if (item instanceof GBSoundCloud) {
					sounds.add((GBSoundCloud) item);
				}
			}
			SoundCloudNewDetailActivity.startActivity(activity, sounds, sounds.indexOf(getmItemsList().get(index)), mSectionId);
			return;
		}
		TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
		// The swipe and Android toolbar templates, of either the sound or the article kind, pick
		// their own pagers; every other template opens the toolbar-up pager.
		Class<?> detail = type == TemplateType.SOUND_DETAIL_TOOLBAR_SWIPE || type == TemplateType.ARTICLE_DETAIL_TOOLBAR_SWIPE
				? SoundPodcastDetailToolbarSwipeActivity.class
				: type == TemplateType.SOUND_DETAIL_TOOLBAR_ANDROID || type == TemplateType.ARTICLE_DETAIL_TOOLBAR_ANDROID
				? SoundPodcastDetailToolbarAndroidActivity.class : SoundPodcastDetailToolbarUpActivity.class;
		Intent i = new Intent(activity, detail);
		// The whole item list is sent along with the tapped index; the section id goes under the
		// "sectionIndex" key.
		i.putParcelableArrayListExtra("items", getmItemsList());
		i.putExtra("selectedItem", index);
		i.putExtra("sectionIndex", mSectionId);
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
	}

	/** Spacer, search bar when on, then a row per item (the downloads list's row layout). */
	private class SoundsAdapter extends NewSearchListAdapter {

		/**
		 * Fetched once, when the adapter is created, and passed to every row as the default
		 * thumbnail.
		 */
		private final Bitmap mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));

		SoundsAdapter() {
			super(SoundListClassic.this, SoundListClassic.this.mSectionId);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Position 0 is always the spacer cell built by the superclass adapter.
			if (position == 0) {
				return createAndParamFirstCell();
			}
			int index = position - (mSearchEnabled ? 2 : 1);
			// With search on, position 1 gives index -1, and the search bar is returned for it.
			if (index < 0) {
				return mSearchLL;
			}
			// Recycled rows are reused; every field is set again below, so a reused row keeps
			// nothing from its previous item.
			View row = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(R.layout.downloads_list_classic_cell, parent, false);
			GBItem item = getmItemsList().get(index);
			row.setBackgroundColor(Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId));
			int padding = getResources().getDimensionPixelSize(R.dimen.sound_list_cell_padding);
			row.setPadding(padding, padding, padding, padding);
			row.findViewById(R.id.download_icon_left_container).setVisibility(View.VISIBLE);
			// Podcast items use the small thumbnail and SoundCloud tracks use the thumbnail; any
			// other item kind passes null.
			String thumb = item instanceof GBSound ? ((GBSound) item).getSmallThumbnail()
					: item instanceof GBSoundCloud ? ((GBSoundCloud) item).getThumbnail() : null;
			DataManager.instance().loadItemImage(thumb, (ImageView) row.findViewById(R.id.download_icon_left_image), mDefaultThumb);
			TextView title = (TextView) row.findViewById(R.id.download_title);
			title.setText(item.getTitle());
			title.setTextColor(Settings.getGbsettingsSectionsTitlefontColor(mSectionId));
			title.setTextSize(Settings.getGbsettingsSectionsTitlefontSize(mSectionId));
			TextView infos = (TextView) row.findViewById(R.id.download_infos);
			infos.setText(item.getPostedOnString());
			infos.setTextColor(Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId));
			return row;
		}
	}
}
