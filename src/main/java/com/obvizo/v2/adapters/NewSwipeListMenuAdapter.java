/*
 * Builds a two-level expandable side menu from an array of section ids: each section is a group
 * row, and its subsections become child rows when its settings allow it. The constructor reads all
 * per-section styling (colors, font size, typeface, background drawables, tinted icons, titles)
 * from Settings and DataManager once, into arrays indexed by group position. The view methods only
 * read those arrays while binding NewSwipeMenuCell views. The current selection lives on the
 * hosting NewSwipeActivity: binds read its selected index and subindex, and a child click writes
 * them back, so the context passed in must be that activity.
 */
package com.obvizo.v2.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.geonews.tv.R;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.NewSwipeMenuLayout;
import com.obvizo.v2.views.cells.NewSwipeMenuCell;

public class NewSwipeListMenuAdapter extends BaseExpandableListAdapter 
{
	private static final String TAG = SwipeMenuSectionsAdapter.class.getSimpleName();	
	private final NewSwipeMenuLayout mSwipeMenuLayout;
	private Context mContext;
	/**
	 * Section ids; entry i of every style array below belongs to mTargets[i], so the ids' order is
	 * the order of the menu rows.
	 */
	private String[] mTargets;
	
	/**
	 * Number of groups, and the length of every style array; stays 0 when no targets are given.
	 */
	private int mNbSections;
	
	private int mDividerColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int[] mTitleOffColor;
	private int[] mTitleOnColor;
	private int[] mTitleFontSize;
	private Typeface[] mTitleTypeface;
	private Drawable[] mBackgroundMaskOn;
	private Drawable[] mBackgroundMaskOff;
	
	/**
	 * An entry stays null when its section has no icon image url, and the cell is then handed null
	 * icons.
	 */
	public Drawable[] mIconsOn;
	public Drawable[] mIconsOff;
	
	/**
	 * An entry stays null when Settings returns no title for its section.
	 */
	public String[] mTitles;
	
	private int[] mSubsectionsTitleOffColor;
	private int[] mSubsectionsTitleOnColor;
	private Drawable[] mSubsectionsBackgroundMaskOn;
	private Drawable[] mSubsectionsBackgroundMaskOff;
	private int[] mSubsectionsDividerColor;
	private SettingsConstants.SeparatorType[] mSubsectionsDividerType;
		
	/**
	 * All settings lookups and bitmap or typeface loads happen here, once, so later binds do no
	 * loading; settings changed afterwards are not seen until a new adapter is built.
	 */
	public NewSwipeListMenuAdapter(NewSwipeMenuLayout swipeMenuLayout, Context context, String[] targets) {
		this.mSwipeMenuLayout = swipeMenuLayout;
		this.mContext = context;
		this.mTargets = targets;
		// With null targets none of the arrays are allocated; binds index them only for positions
		// below mNbSections, which is then 0.
		if (mTargets == null)
		{
			GBLog.w(TAG, "targets is null !!!!");
			mNbSections = 0;
		}
		else
		{
			mNbSections = mTargets.length;

			mDividerColor = Settings.getGbsettingsRootMenuSeparatorcolor();
			mDividerType = Settings.getGbsettingsRootMenuSeparatortype();

			mTitleOffColor = new int[mNbSections];
			mTitleOnColor = new int[mNbSections];
			mTitleFontSize = new int[mNbSections];
			mTitleTypeface = new Typeface[mNbSections];

			mBackgroundMaskOn = new Drawable[mNbSections];
			mBackgroundMaskOff = new Drawable[mNbSections];

			mIconsOn = new Drawable[mNbSections];
			mIconsOff = new Drawable[mNbSections];

			mTitles = new String[mNbSections];

			mSubsectionsTitleOffColor = new int[mNbSections];
			mSubsectionsTitleOnColor = new int[mNbSections];
			mSubsectionsBackgroundMaskOn = new Drawable[mNbSections];
			mSubsectionsBackgroundMaskOff = new Drawable[mNbSections];
			mSubsectionsDividerColor = new int[mNbSections];
			mSubsectionsDividerType = new SettingsConstants.SeparatorType[mNbSections];

			for (int i = 0 ; i < mNbSections ; i++) {
				String sectionId = mTargets[i];
				// Each background prefers a settings image and falls back to a solid ColorDrawable
				// of the matching color setting; the same pattern is repeated for the unselected
				// and subsection backgrounds.
				String image = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(sectionId);
				if (image != null)
					mBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(image);
				else 
					mBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(sectionId));

				image = Settings.getGbsettingsSectionsMenuCellbackgroundimageImageurl(sectionId);
				if (image != null)
					mBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(image);
				else 
					mBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(sectionId));


				// icon off
				String offTextureName = Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(sectionId);
				// The texture is optional; when its url setting is null, null goes to
				// createTexturedOrColoredBitmap together with the plain color.
				Bitmap iconOffTexture = null;
				if (offTextureName != null)
					iconOffTexture = DataManager.instance().getSettingsBitmap(offTextureName);
				int iconOffColor = Settings.getGbsettingsSectionsMenuIconNormalcolor(sectionId);

				// icon on
				String onTextureName = Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(sectionId);
				Bitmap iconOnTexture = null;
				if (onTextureName != null)
					iconOnTexture = DataManager.instance().getSettingsBitmap(onTextureName);
				int iconOnColor = Settings.getGbsettingsSectionsMenuIconSelectedcolor(sectionId);

				mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(sectionId);
				mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(sectionId);
				mTitleFontSize[i] = Settings.getGbsettingsSectionsMenuTextfontSize(sectionId);
				mTitleTypeface[i] = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(sectionId));

				String imageUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
				// Both icon states come from the same base bitmap and differ only in the texture
				// and color applied; without an image url both entries stay null.
				if (imageUrl != null) {
					Bitmap bmp = DataManager.instance().getSettingsBitmap(imageUrl);	
					mIconsOn[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(bmp, iconOnTexture, iconOnColor));
					mIconsOff[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(bmp, iconOffTexture, iconOffColor));
				}

				String title = Settings.getGbsettingsSectionsTitle(sectionId);
				if(title!=null)
					mTitles[i] = title;
			}

			// A second pass over the same ids fills the subsection (child row) styles, using the
			// same indexing as the first pass.
			for (int i = 0 ; i < mNbSections ; i++) {
				String sectionId = mTargets[i];

				mSubsectionsDividerColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatorcolor(sectionId);
				mSubsectionsDividerType[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatortype(sectionId);

				String image = Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(sectionId);
				if (image != null)
					mSubsectionsBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(image);
				else 
					mSubsectionsBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(sectionId));

				image = Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(sectionId);
				if (image != null)
					mSubsectionsBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(image);
				else 
					mSubsectionsBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(sectionId));

				mSubsectionsTitleOffColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableTextcolor(sectionId);
				mSubsectionsTitleOnColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(sectionId);
			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Rows are built from the style arrays by position, so no item objects or child ids are
		// supplied; hasStableIds returns false.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
	                         boolean isLastChild, View convertView, ViewGroup parent) {
		// A non-null convertView is cast to NewSwipeMenuCell, which holds because this adapter
		// only ever creates cells of that type.
		if (convertView == null)
			convertView = new NewSwipeMenuCell(mContext);
		// Styling is applied on every bind, since a recycled cell may have been built for another
		// group or child position. The last child uses the root menu separator instead of the
		// subsection one, so an expanded group closes with the same divider as the top-level rows.
		((NewSwipeMenuCell)convertView).initUI(mContext, null, null, Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition), 
				mSubsectionsTitleOnColor[groupPosition], mSubsectionsTitleOffColor[groupPosition], 
				mTitleFontSize[groupPosition], mTitleTypeface[groupPosition], mSubsectionsBackgroundMaskOn[groupPosition], mSubsectionsBackgroundMaskOff[groupPosition],
				(isLastChild)?mDividerColor:mSubsectionsDividerColor[groupPosition], 
				(isLastChild)?mDividerType:mSubsectionsDividerType[groupPosition]);
		((NewSwipeMenuCell)convertView).showBottomDivider(true);
		((NewSwipeMenuCell)convertView).showTopDivider(false);
		((NewSwipeMenuCell)convertView).refresh(Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition), null, null);
		
		// set the selectedState of the cell
		((NewSwipeMenuCell)convertView).setStillSelected(((NewSwipeActivity)mContext).getSelectedIndex() == groupPosition && ((NewSwipeActivity)mContext).getSelectedSubindex() == childPosition);
					
		// The listener is replaced on every bind and captures the current positions, so a recycled
		// cell acts on the row it now shows. The content is switched first, then the selection is
		// stored on the activity, so the next bind marks this child as selected.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((NewSwipeActivity) mContext).switchSwipeCategorieEntry(mTargets[groupPosition], childPosition);

				((NewSwipeActivity) mContext).setSelectedIndex(groupPosition);
				((NewSwipeActivity) mContext).setSelectedSubindex(childPosition);
			}

		});
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children exist only when subsections are enabled, the categories template is EXPANDABLE
		// and the count is above one. For example, a count of 3 gives 3 children (child 2 gets the
		// root divider as last child), while a count of 1 gives 0, so a lone subsection is never
		// shown as an expandable row.
		return (mTargets.length > 0 && Settings.getGbsettingsSectionsSubsectionsEnabled(mTargets[groupPosition]) &&
				Settings.getGbsettingsSectionsCategoriesTemplate(mTargets[groupPosition]) == SettingsConstants.CategoryTemplate.EXPANDABLE &&
				Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]) > 1) ?
				Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]) : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		// The list asks for rows only below this count, which bounds every array index used in the
		// view methods.
		return mNbSections;
	}

	@Override
	public long getGroupId(int position) {
		// The position itself serves as id; it identifies a section only while the targets array
		// stays unchanged.
		return position;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded,
	                         View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = new NewSwipeMenuCell(mContext);
		// Styled on every bind: a recycled cell may have been built for another section.
		((NewSwipeMenuCell)convertView).initUI(mContext, mIconsOn[position], mIconsOff[position], mTitles[position], mTitleOnColor[position], 
				mTitleOffColor[position], mTitleFontSize[position], mTitleTypeface[position], mBackgroundMaskOn[position], mBackgroundMaskOff[position], mDividerColor, mDividerType);
		((NewSwipeMenuCell)convertView).showBottomDivider(true);
		((NewSwipeMenuCell)convertView).showTopDivider(position == 0);
		// Only the first row can show the user's profile picture; it passes a placeholder bitmap
		// along with the profile picture url and uses the custom-image selection call. Every other
		// row, or the first row when the conditions fail, uses the plain icons.
		if (position == 0 && showProfilePicture(0)) {
			((NewSwipeMenuCell)convertView).refreshWithCustomImage(mTitles[position], DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder), GBAppApiUser.instance().getProfilePictureUrl(), mIconsOn[position], mIconsOff[position]);
			((NewSwipeMenuCell)convertView).setStillSelectedWithCustomImage(((NewSwipeActivity)mContext).getSelectedIndex() == position);
		} else {
			((NewSwipeMenuCell)convertView).refresh(mTitles[position], mIconsOn[position], mIconsOff[position]);
			((NewSwipeMenuCell)convertView).setStillSelected(((NewSwipeActivity)mContext).getSelectedIndex() == position);
		}
				
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so the list is told not to treat them as stable across data
		// changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row reports itself selectable; the click itself is handled by the listener
		// set in getChildView.
		return true;
	}
	
	/**
	 * True only when hooking the user profile is enabled, the section at the given index is a
	 * PROFILE module, a user is logged in and the section allows an avatar. The length check comes
	 * before the array index, so an empty targets array returns false before anything is indexed.
	 */
	private boolean showProfilePicture(int profileSectionIndex){
		return Settings.getGbsettingsLoginHookuserprofile() && 
				mTargets.length>0 &&
				Settings.getGbsettingsSectionsType(mTargets[profileSectionIndex]) == SettingsConstants.ModuleType.PROFILE &&
				GBApiUserManager.instance().isLoggedIn() && 
				Settings.getGbsettingsSectionsAllowavatar(mTargets[profileSectionIndex]);
	}
		
}
