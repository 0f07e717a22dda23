package com.obvizo.v2.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.SearchMulticatListFragment;
import com.obvizo.v2.models.GBArticle;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.ArticleListGridCell2;

import java.util.List;

/**
 * The rows of a grid list: row 0 is the fragment's spacer (mFirstCell), then its search bar when
 * the section has search, then one ArticleListGridCell2 per two items of the fragment's list (the
 * last row may hold one). A tap on a cell reaches the GridUneListener with the item's index.
 */
public class VideosListGridUneAdapter extends NewSearchListAdapter {

	/** Told of a tap on a grid cell. */
	public interface GridUneListener {
		void onClickItem(int position);
	}

	private final GridUneListener mListener;
	private final Bitmap mDefaultIcon;

	public VideosListGridUneAdapter(SearchMulticatListFragment fragment, String sectionId, GridUneListener listener) {
		super(fragment, sectionId);
		mListener = listener;
		mDefaultIcon = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(sectionId));
	}

	@Override
	public int getCount() {
		return headerRows() + (mSearchMulticatListFragment.getmItemsList().size() + 1) / 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View header = headerRow(position);
		if (header != null) {
			return header;
		}
		ArticleListGridCell2 row = (ArticleListGridCell2) convertView;
		if (row == null) {
			String id = mSectionId;
			DataManager data = DataManager.instance();
			row = new ArticleListGridCell2(mContext);
			row.initUI(mContext, Settings.getGbsettingsSectionsShowinfos(id), Settings.getGbsettingsSectionsShowsummary(id),
					Settings.getGbsettingsSectionsShowthumb(id), Settings.getGbsettingsSectionsCesuresummary(id),
					data.getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(id)), Settings.getGbsettingsSectionsTitlefontSize(id),
					Settings.getGbsettingsSectionsTitlefontColor(id), data.getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(id)),
					Settings.getGbsettingsSectionsSubtitlefontSize(id), Settings.getGbsettingsSectionsSubtitlefontColor(id),
					UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(id), Settings.getGbsettingsSectionsListbackgroundopacity(id)),
					Settings.getGbsettingsSectionsBordercolor(id), Settings.getGbsettingsSectionsSeparatortype(id),
					Settings.getGbsettingsSectionsSeparatorcolor(id), mContext.getResources().getDimensionPixelSize(R.dimen.article_grid_cell_spacing),
					mListener, id, Settings.getGbsettingsSectionsIsrtl(id));
		}
		int left = (position - headerRows()) * 2;
		row.refresh(article(left), article(left + 1), mDefaultIcon, left, left + 1);
		return row;
	}

	/** The item at index as shown by a cell; null (an empty cell) past the end. */
	private GBArticle article(int index) {
		List<GBItem> items = mSearchMulticatListFragment.getmItemsList();
		return index < items.size() && items.get(index) instanceof GBArticle ? (GBArticle) items.get(index) : null;
	}
}
