/*
 * Feeds a ListView showing a Facebook-style feed section held by a FacebookListClassic fragment.
 * Row 0 is the fragment's spacer header, then an optional page-infos row, then one cell per list
 * item. Style values (typefaces, sizes, colours, divider, spacing, RTL flag) are read from the
 * section's settings once in the constructor and passed to the cells it builds. getCount, getItem,
 * getItemViewType and getView all derive the same row layout from the fragment's current list and
 * page infos, so those must not change between a count and the views built for it. Each cell is
 * picked by its item's class and then filled through its refresh method.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.facebook.FacebookListClassic;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBLink;
import com.obvizo.v2.models.GBPhoto;
import com.obvizo.v2.models.GBStatus;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.cells.CommonCell;
import com.obvizo.v2.views.cells.CommonSpacedCell;
import com.obvizo.v2.views.cells.FacebookListClassicLinkCell;
import com.obvizo.v2.views.cells.FacebookListClassicPageinfosCell;
import com.obvizo.v2.views.cells.FacebookListClassicPhotoCell;
import com.obvizo.v2.views.cells.FacebookListClassicStatusCell;
import com.obvizo.v2.views.cells.FacebookListClassicVideoCell;

public class FacebookListClassicAdapter extends BaseAdapter {

	private Context mContext;
	protected String mSectionId;
	private Typeface mTitleTypeface;
	private int mTitleSize;
	private int mTitleColor;
	private Typeface mSubtitleTypeface;
	private int mSubtitleSize;
	private int mSubtitleColor;
	private Typeface mTextTypeface;
	private int mTextSize;
	private int mTextColor;

	private int mCellBackgroundColor;
	private Bitmap mDefaultThumb;
	private int mBorderColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mDividerColor;
	private int mSpacing;

	private boolean mIsRtl = false;

	/**
	 * Owner of the rows: its list items, page infos, item-type map and header view are read live
	 * on every call rather than held here.
	 */
	private final FacebookListClassic facebookListClassic;
	
	public FacebookListClassicAdapter(FacebookListClassic pFacebookListClassic, Context pContext, String pSectionId) {
		facebookListClassic = pFacebookListClassic;
		
		mContext = pContext;
		mSectionId = pSectionId;
		mTitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(mSectionId));
		mTitleSize = Settings.getGbsettingsSectionsTitlefontSize(mSectionId);
		mTitleColor = Settings.getGbsettingsSectionsTitlefontColor(mSectionId);
		mSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(mSectionId));
		mSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(mSectionId);
		mSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(mSectionId);
		mTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(mSectionId));
		mTextSize = Settings.getGbsettingsSectionsTextfontSize(mSectionId);
		mTextColor = Settings.getGbsettingsSectionsTextfontColor(mSectionId);

		// The section's list opacity is folded into this colour by UiUtils.addOpacity before any
		// cell sees it.
		mCellBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
		mCellBackgroundColor = UiUtils.addOpacity(mCellBackgroundColor, opacity);
        mDefaultThumb = DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId));
        mBorderColor = Settings.getGbsettingsSectionsBordercolor(mSectionId);
        mDividerType = Settings.getGbsettingsSectionsSeparatortype(mSectionId);
        mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
        
        // Gap between cells in pixels, from the app's dimension resources; passed to every cell
        // built here except the page-infos cell.
        mSpacing = GBApplication.getAppResources().getDimensionPixelSize(R.dimen.facebook_list_cell_spacing);

		mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
	}

	@Override
	public int getCount() {
		
		// One row for the header plus one per item; for example, 5 items with page infos present
		// give 5+1+1 = 7 rows.
		int nbItems = facebookListClassic.getmListItems().size()+1;
		
		if (facebookListClassic.getmPageInfos() != null) {
			nbItems = nbItems+1;
		}
			
		return nbItems;
	}

	@Override
	public Object getItem(int position) {
		
		// Same rows as getView: the header has no item, and the page infos row gives the page infos.
		if (position == 0)
			return null;
		// With page infos, item i sits at row i+2 (after the header and page-infos rows); without
		// them, it sits at row i+1.
		if (facebookListClassic.getmPageInfos() != null)
			return position == 1 ? facebookListClassic.getmPageInfos() : facebookListClassic.getmListItems().get(position-2);
		return facebookListClassic.getmListItems().get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		
		int itemType = 0;

		if (position == 0) { // Si premiere cellule
			itemType = 0;
		} else { // Sinon
			if (facebookListClassic.getmPageInfos() != null) { // Si pageInfos != null
				if ((position-1) == 0) {
					itemType = 1;
				} else {
					// Subtracting the header and page-infos rows gives the item index. The
					// fragment's type map turns the item's type into a number, shifted by one
					// because 0 is kept for the header. ListView needs the result to stay below
					// getViewTypeCount, so a mapped value above 4 would break view recycling.
					itemType = facebookListClassic.getItemsTypes().get((facebookListClassic.getmListItems().get((position-1)-1).getType()))+1;
				}
			} else {
				itemType = facebookListClassic.getItemsTypes().get((facebookListClassic.getmListItems().get(position-1).getType()))+1;
			}
		}

		return itemType;
	}

	@Override
	public int getViewTypeCount() {
		// Fixed at six kinds: the header, the page infos and the item kinds; getItemViewType must
		// return less than this.
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (getItemViewType(position) == 0) {
			if (convertView == null) {
				// The header is the fragment's own view, reused rather than inflated; its height
				// is set only when ListView has no recycled header to hand back.
				convertView = facebookListClassic.mFirstCell;
				Resources res = mContext.getResources();
				// Height starts at the navbar height and grows by the category bar's height when
				// more than one subsection is shown; for example, a PAGER template adds
				// category_pager_height.
				int firstCellHeight = res.getDimensionPixelSize(R.dimen.navbar_height);
				SettingsConstants.CategoryTemplate categoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);
		
				if (Settings.getGbsettingsSectionsSubsectionsEnabled(mSectionId)
		                && Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
		            
		            if (categoryTemplate == SettingsConstants.CategoryTemplate.CIRCLEBAND) {
		            	firstCellHeight += res.getDimensionPixelSize(R.dimen.circleband_height);
		            } else if (categoryTemplate == SettingsConstants.CategoryTemplate.PAGER) {
		            	firstCellHeight += res.getDimensionPixelSize(R.dimen.category_pager_height);
		            } else if (categoryTemplate == SettingsConstants.CategoryTemplate.DROPDOWN) {
		            	firstCellHeight += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
		            }
		        }
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, firstCellHeight));
			}
		} else {
			// From here, position counts rows after the header, so 0 is the page-infos row when
			// page infos exist and the first item otherwise.
			position--;
			
			GBItem item;
			
			if (facebookListClassic.getmPageInfos() != null) {
				if (position == 0) {
					item = null;
				} else {
					item = facebookListClassic.getmListItems().get(position-1);
				}
			} else {
				item = facebookListClassic.getmListItems().get(position);
			}
			
	        // Only new cells are built here: a recycled convertView of the same view type keeps
	        // its kind, padding and borders and is just refreshed below.
	        if (convertView == null) {
	        	
	        	if (position == 0 && facebookListClassic.getmPageInfos() != null) {
	        		
	        		FacebookListClassicPageinfosCell pageinfosCell = new FacebookListClassicPageinfosCell(mContext);
	        		pageinfosCell.initUI(mContext, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
							mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor,
							mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor);
	        		
	        		convertView = pageinfosCell;
	        	} else {
	        		
	        		// The cell class follows the item's runtime class; any other item gets a plain
	        		// spaced cell with no content.
	        		if (item instanceof GBPhoto) {
	        			FacebookListClassicPhotoCell photoCell = new FacebookListClassicPhotoCell(mContext);
	        			photoCell.initUI(mContext, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
								mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor,
								mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
	        			
	        			convertView = photoCell;
	        		} else if (item instanceof GBLink) {
	        			FacebookListClassicLinkCell linkCell = new FacebookListClassicLinkCell(mContext);
	        			linkCell .initUI(mContext, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
								mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor,
								mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
	        			
	        			convertView = linkCell;
	        		} else if (item instanceof GBVideo) {
	        			FacebookListClassicVideoCell videoCell = new FacebookListClassicVideoCell(mContext);
	        			videoCell.initUI(mContext, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
								mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor,
								mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
	        			
	        			convertView = videoCell;
	        		} else if (item instanceof GBStatus) {
	        			FacebookListClassicStatusCell statusCell = new FacebookListClassicStatusCell(mContext);
	        			statusCell.initUI(mContext, mDefaultThumb, mTitleTypeface, mTitleSize, mTitleColor, mSubtitleTypeface,
								mSubtitleSize, mSubtitleColor, mTextTypeface, mTextSize, mTextColor,
								mCellBackgroundColor, mBorderColor, mDividerType, mDividerColor, mSpacing, mSectionId, mIsRtl);
	        			
	        			convertView = statusCell;
	        		} else {
	        			
	        			convertView = new CommonCell(mContext);
			    		((CommonSpacedCell) convertView).initUI(mContext, 0, SettingsConstants.SeparatorType.PLAIN, 0, mCellBackgroundColor, mSpacing);
	        		}
	        	}
	        		
	        	// Padding and all four borders are set once at creation, on every cell kind
	        	// including the page-infos cell.
	        	int margin = facebookListClassic.getResources().getDimensionPixelOffset(R.dimen.facebook_list_cell_common_margin);
	        	((CommonSpacedCell) convertView).setCustomPadding(margin, margin, margin, margin);
	        	((CommonSpacedCell) convertView).showBorders(true, true, true, true);
	        }
			
	        // Runs on recycled cells too: only the first row after the header drops its top gap,
	        // for example the first item when there are no page infos.
	        if (!(convertView instanceof FacebookListClassicPageinfosCell))
            	((CommonSpacedCell) convertView).showTopSpace(position != 0);
	        
	        // The page's thumbnail is handed to each post cell, and is null when no page infos are
	        // loaded.
	        String pageinfosThumb = null;
	        
	        if (facebookListClassic.getmPageInfos() != null)
	        	pageinfosThumb = facebookListClassic.getmPageInfos().getThumbnail();
	        
	        // Both the view class and the item class are checked, so a cell is only filled with an
	        // item of its own kind; on a mismatch, the view is returned as it was.
	        if (convertView instanceof FacebookListClassicPhotoCell && item instanceof GBPhoto)
				((FacebookListClassicPhotoCell) convertView).refresh((GBPhoto) item, null, pageinfosThumb);
	        else if (convertView instanceof FacebookListClassicLinkCell && item instanceof GBLink)
				((FacebookListClassicLinkCell) convertView).refresh((GBLink) item, null, pageinfosThumb);
	        else if (convertView instanceof FacebookListClassicVideoCell && item instanceof GBVideo)
	        	((FacebookListClassicVideoCell) convertView).refresh((GBVideo) item, null, pageinfosThumb);
	        else if (convertView instanceof FacebookListClassicStatusCell && item instanceof GBStatus)
				((FacebookListClassicStatusCell) convertView).refresh((GBStatus) item, pageinfosThumb);
				
	        else if (convertView instanceof FacebookListClassicPageinfosCell)
				((FacebookListClassicPageinfosCell) convertView).refresh(facebookListClassic.getmPageInfos(), pageinfosThumb);
	        
	        // Logs the shifted row index, not ListView's own position.
	        GBLog.d(null, "! POSITION = "+position);
		}
		return convertView;
	}

}
