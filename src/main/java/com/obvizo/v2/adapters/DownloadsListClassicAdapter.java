/*
 * Builds the rows of a downloads list, with one cell per item in the fragment's media list. Each
 * new cell is styled once from the section settings. On every refresh, a cell is also told whether
 * its item is still in the download manager's queue. Counting the rows also shows the fragment's
 * empty panel when the list is empty and hides it otherwise.
 */
package com.obvizo.v2.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.fragments.downloads.DownloadsListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.DownloadsListClassicCell;

import java.util.List;

/**
 * The rows of a DownloadsListClassic: one DownloadsListClassicCell per downloaded or queued item,
 * styled by the section's settings. It also shows the fragment's empty panel while there is none.
 */
public class DownloadsListClassicAdapter extends BaseAdapter {

	private final DownloadsListClassic mFragment;
	private final Context mContext;
	private final String mSectionId;
	private final List<GBItem> mItems;
	private final Bitmap mDefaultThumb;

	public DownloadsListClassicAdapter(DownloadsListClassic fragment, Context context, String sectionId) {
		mFragment = fragment;
		mContext = context;
		mSectionId = sectionId;
		mItems = fragment.getMediasList();
		mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		// Before the fragment has a view there is no panel to find, and only the count is
		// returned.
		View root = mFragment.getView();
		View empty = root != null ? root.findViewById(R.id.downloads_empty) : null;
		int visibility = mItems.isEmpty() ? View.VISIBLE : View.GONE;
		// The visibility is only changed when it differs from the one already set.
		if (empty != null && empty.getVisibility() != visibility) {
			empty.setVisibility(visibility);
		}
		return mItems.size();
	}

	@Override
	public GBItem getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id follows the row position rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadsListClassicCell cell = (DownloadsListClassicCell) convertView;
		if (cell == null) {
			DataManager dm = DataManager.instance();
			String id = mSectionId;
			// mContext must be an Activity, or this cast throws.
			cell = new DownloadsListClassicCell((Activity) mContext);
			// Settings are read only when a cell is created. Recycled cells keep this styling and
			// are just refreshed.
			cell.initUI(mContext, Settings.getGbsettingsSectionsShowinfos(id), Settings.getGbsettingsSectionsShowthumb(id),
					dm.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id)), Settings.getGbsettingsSectionsTitlefontSize(id),
					Settings.getGbsettingsSectionsTitlefontColor(id), dm.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(id)),
					Settings.getGbsettingsSectionsSubtitlefontSize(id), Settings.getGbsettingsSectionsSubtitlefontColor(id),
					UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(id), Settings.getGbsettingsSectionsListbackgroundopacity(id)),
					Settings.getGbsettingsSectionsThumbformat(id), Settings.getGbsettingsSectionsThumbposition(id),
					Settings.getGbsettingsSectionsCesuresummary(id), Settings.getGbsettingsSectionsSeparatorcolor(id),
					Settings.getGbsettingsSectionsSeparatortype(id), Settings.getGbsettingsSectionsBordercolor(id));
		}
		GBItem item = mItems.get(position);
		// getReferenceOfItemIfInQueue returns -1 when the item is not queued, so the third
		// argument is true only for an item still in the download queue.
		cell.refresh(item, mDefaultThumb, GBDownloadManager.instance().getReferenceOfItemIfInQueue(item) != -1);
		return cell;
	}
}
