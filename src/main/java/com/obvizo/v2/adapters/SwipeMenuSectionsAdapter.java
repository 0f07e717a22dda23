/*
 * Builds the rows of an expandable side menu, with one group per section id in the targets array
 * and one child per subsection for sections that qualify in getChildrenCount. The constructor
 * reads each section's styling from Settings once into parallel arrays indexed by group position.
 * The view callbacks then only look up those arrays while binding recycled SwipeMenuCell views.
 * Selection highlighting comes from the SwipeMenu's selected index and subindex. Tapping a child
 * asks the hosting SwipeActivity to switch to that section's category entry.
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
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.SwipeMenu;
import com.obvizo.v2.views.cells.SwipeMenuCell;

public class SwipeMenuSectionsAdapter extends BaseExpandableListAdapter {

	private final static String TAG = SwipeMenuSectionsAdapter.class.getSimpleName();

	private Context mContext;
	private SwipeMenu mSwipeMenu;

	/**
	 * Section ids; index i of every per-section array below describes the section mTargets[i].
	 */
	private String mTargets[];
	/**
	 * Group count; it stays 0 when targets is null, in which case the style arrays are never
	 * allocated and no group or child view is requested.
	 */
	private int mNbSections;
	private int mDividerColor;
	private SettingsConstants.SeparatorType mDividerType;
	private int mTitleOffColor[];
	private int mTitleOnColor[];
	private int mTitleFontSize[];
	private Typeface mTitleTypeface[];
	private Drawable mBackgroundMaskOn[];
	private Drawable mBackgroundMaskOff[];
	/**
	 * Selected and unselected icon drawables; an entry stays null when the section has no icon
	 * image url.
	 */
	public Drawable mIconsOn[];
	public Drawable mIconsOff[];
	/**
	 * An entry stays null when the section has no configured title.
	 */
	public String mTitles[];
	
	/**
	 * Styling for the subsection children, one entry per section, shared by every child of that
	 * group.
	 */
	private int mSubsectionsTitleOffColor[];
	private int mSubsectionsTitleOnColor[];
	private Drawable mSubsectionsBackgroundMaskOn[];
	private Drawable mSubsectionsBackgroundMaskOff[];
	private int mSubsectionsDividerColor[];
	private SettingsConstants.SeparatorType mSubsectionsDividerType[];
	
	public SwipeMenuSectionsAdapter(SwipeMenu swipeMenu, Context c, String targets[]){
		super();
		mSwipeMenu = swipeMenu;
		mContext = c;
		mTargets = targets;
		
		if(mTargets == null){
			GBLog.w(TAG, "targets is null !!!!" );
			mNbSections = 0;
		}else{

			mNbSections = mTargets.length;

			// Cell properties
			mDividerColor = Settings.getGbsettingsRootMenuSeparatorcolor();
			mDividerType  = Settings.getGbsettingsRootMenuSeparatortype();
			mTitleOffColor = new int[mNbSections];
			mTitleOnColor = new int[mNbSections];
			mTitleFontSize = new int[mNbSections];
			mTitleTypeface = new Typeface[mNbSections];
			mBackgroundMaskOn = new Drawable[mNbSections];
			mBackgroundMaskOff = new Drawable[mNbSections];
			mIconsOn = new Drawable[mNbSections];
			mIconsOff = new Drawable[mNbSections];
			mTitles = new String[mNbSections];
			
			//slider expandable
			mSubsectionsTitleOffColor = new int[mNbSections];
			mSubsectionsTitleOnColor = new int[mNbSections];
			mSubsectionsBackgroundMaskOn = new Drawable[mNbSections];
			mSubsectionsBackgroundMaskOff = new Drawable[mNbSections];
			mSubsectionsDividerColor = new int[mNbSections];
			mSubsectionsDividerType = new SettingsConstants.SeparatorType[mNbSections];
			
			
			
			// First pass: styling of the section rows themselves. Each background uses the
			// configured image when its url is set and otherwise falls back to a solid
			// ColorDrawable of the configured color.
			for(int i=0; i<mNbSections; i++){

				String sectionId = mTargets[i];
				
				// ON - Background mask
				String bUrl = Settings.getGbsettingsSectionsMenuSelectedbackgroundimageImageUrl(sectionId);
				if(bUrl != null){
					mBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(bUrl);
				}else{
					mBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuSelectedbackgroundcolor(sectionId));
				}

				// OFF - Background mask
				bUrl = Settings.getGbsettingsSectionsMenuCellbackgroundimageImageurl(sectionId);
				if(bUrl != null){
					mBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(bUrl);	
				}else{
					mBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsMenuCellbackgroundcolor(sectionId));
				}

				// Icons - Colored textures
				Bitmap bitmap;
				// Icon tinting inputs: a texture bitmap (left null when no url is set) and a
				// color, for each of the normal and selected states.
				String textureUrl = Settings.getGbsettingsSectionsMenuIconNormaltextureImageurl(sectionId);
				Bitmap iconOffTexture = null;
				if(textureUrl != null){
					iconOffTexture = DataManager.instance().getSettingsBitmap(textureUrl);
				}
				int iconOffColor = Settings.getGbsettingsSectionsMenuIconNormalcolor(sectionId);

				textureUrl = Settings.getGbsettingsSectionsMenuIconSelectedtextureImageurl(sectionId);
				Bitmap iconOnTexture = null;
				if(textureUrl != null){
					iconOnTexture = DataManager.instance().getSettingsBitmap(textureUrl);
				}
				int iconOnColor = Settings.getGbsettingsSectionsMenuIconSelectedcolor(sectionId);

				// Texts
				mTitleOffColor[i] = Settings.getGbsettingsSectionsMenuTextfontColor(sectionId);
				mTitleOnColor[i] = Settings.getGbsettingsSectionsMenuSelectedtextcolor(sectionId);
				mTitleFontSize[i] = Settings.getGbsettingsSectionsMenuTextfontSize(sectionId);
				// This typeface and the font size are also reused by the child cells of the same
				// group.
				mTitleTypeface[i] = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsMenuTextfontUrl(sectionId));

				// Icons - Default icons
				bUrl = Settings.getGbsettingsSectionsIconImageImageUrl(sectionId);
				if(bUrl != null){
					bitmap = DataManager.instance().getSettingsBitmap(bUrl);
					// The same base bitmap is tinted twice, with the selected texture and color
					// for the on state and with the normal ones for the off state.
					mIconsOn[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(bitmap, iconOnTexture, iconOnColor));
					mIconsOff[i] = new BitmapDrawable(UiUtils.createTexturedOrColoredBitmap(bitmap, iconOffTexture, iconOffColor));
				}

				// Texts - Titles
				String title = Settings.getGbsettingsSectionsTitle(sectionId);
				if(title != null){
					mTitles[i] = title;
				}


			}
			
			// Second pass: styling of the subsection children, stored at the same index as their
			// parent section.
			for(int i=0; i<mNbSections; i++){

				String sectionId = mTargets[i];

				//category expandable
				mSubsectionsDividerColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatorcolor(sectionId);
				mSubsectionsDividerType[i] = Settings.getGbsettingsSectionsCategoriesExpandableSeparatortype(sectionId);
				
				String bUrl;

				// ON - Background mask
				bUrl = Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundimageImageurl(sectionId);
				if(bUrl != null){
					mSubsectionsBackgroundMaskOn[i] = DataManager.instance().getSettingsDrawable(bUrl);
				}else{
					mSubsectionsBackgroundMaskOn[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableSelectedbackgroundcolor(sectionId));
				}

				// OFF - Background mask
				bUrl = Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundimageImageurl(sectionId);
				if(bUrl != null){
					mSubsectionsBackgroundMaskOff[i] = DataManager.instance().getSettingsDrawable(bUrl);	
				}else{
					mSubsectionsBackgroundMaskOff[i] = new ColorDrawable(Settings.getGbsettingsSectionsCategoriesExpandableCellbackgroundcolor(sectionId));
				}

				// Texts
				mSubsectionsTitleOffColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableTextcolor(sectionId);
				mSubsectionsTitleOnColor[i] = Settings.getGbsettingsSectionsCategoriesExpandableSelectedtextcolor(sectionId);
				

			}
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Groups and children are bound from their positions alone, so getChild and getGroup
		// return no data object.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
		// Styling is applied on every bind, since a recycled cell may have been created for
		// another group or child position. The last child takes the root menu divider so the end
		// of an expanded group matches the divider between sections.
		if (convertView == null)
			convertView = new SwipeMenuCell(mContext);
		((SwipeMenuCell)convertView).initUI(mContext, null, null, 
				Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition), 
				mSubsectionsTitleOnColor[groupPosition], mSubsectionsTitleOffColor[groupPosition], 
				mTitleFontSize[groupPosition], mTitleTypeface[groupPosition], 
				mSubsectionsBackgroundMaskOn[groupPosition], mSubsectionsBackgroundMaskOff[groupPosition],
				isLastChild ? mDividerColor : mSubsectionsDividerColor[groupPosition],
				isLastChild ? mDividerType : mSubsectionsDividerType[groupPosition]);
		((SwipeMenuCell)convertView).showBottomDivider(true);
		((SwipeMenuCell)convertView).showTopDivider(false);
		((SwipeMenuCell)convertView).refresh( 
				Settings.getGbsettingsSectionsSubsectionsTitle(mTargets[groupPosition], childPosition), 
				null, null);
		((SwipeMenuCell)convertView).setStillSelected( mSwipeMenu.getSelectedIndex() == groupPosition && mSwipeMenu.getSelectedSubindex() == childPosition);	
		
		// The listener is replaced on every bind, so a recycled cell reports the group and child
		// it currently shows. Casting mContext means this adapter must be built with a
		// SwipeActivity as context, or a click throws ClassCastException.
		convertView.setOnClickListener(new View.OnClickListener() {
		     @Override
		     public void onClick(View view) {
		    	 ((SwipeActivity)mContext).switchSwipeCategorieEntry(mTargets[groupPosition], childPosition);
		    	 
		     }
		});
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children appear only when subsections are enabled, the template is EXPANDABLE and there
		// are at least two subsections. For example, a section with 3 subsections yields 3
		// children, while one with a single subsection yields 0 and cannot expand.
		return mTargets.length > 0
				&& Settings.getGbsettingsSectionsSubsectionsEnabled(mTargets[groupPosition])
				&& Settings.getGbsettingsSectionsCategoriesTemplate(mTargets[groupPosition]) == SettingsConstants.CategoryTemplate.EXPANDABLE
				&& Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]) > 1
				? Settings.getGbsettingsSectionsSubsectionsCount(mTargets[groupPosition]) : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return mNbSections;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions; hasStableIds returns false because positions are not kept fixed
		// across data changes.
		return groupPosition;
	}

	@Override
	public View getGroupView(int position, boolean isExpanded, View convertview, ViewGroup parent) {
		// As with child cells, colors and backgrounds are applied on every bind, since a recycled
		// cell may have been created for another section.
		if (convertview == null)
			convertview = new SwipeMenuCell(mContext);
		((SwipeMenuCell)convertview).initUI(mContext, mIconsOn[position], mIconsOff[position], mTitles[position], mTitleOnColor[position], mTitleOffColor[position], mTitleFontSize[position], mTitleTypeface[position], mBackgroundMaskOn[position], mBackgroundMaskOff[position],
				mDividerColor, mDividerType);
		((SwipeMenuCell)convertview).showBottomDivider(true);
		((SwipeMenuCell)convertview).showTopDivider(position == 0);
		
		// Only the first group can show the logged-in user's picture. The placeholder bitmap is
		// passed along with the profile picture url, and the regular icons are passed as well.
		if(position == 0 && showProfilePicture(0))
		{
			((SwipeMenuCell)convertview).refreshWithCustomImage(mTitles[position], DataManager.instance().getBitmapFromResources(R.drawable.userprofile_placeholder), GBAppApiUser.instance().getProfilePictureUrl(), mIconsOn[position], mIconsOff[position]);
			((SwipeMenuCell)convertview).setStillSelectedWithCustomImage(mSwipeMenu.getSelectedIndex() == position);
		}
		else
		{
			((SwipeMenuCell)convertview).refresh(mTitles[position], mIconsOn[position], mIconsOff[position]);
			((SwipeMenuCell)convertview).setStillSelected( mSwipeMenu.getSelectedIndex() == position);
		}
		
		
		return convertview;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports itself as selectable.
		return true;
	}
	
	private boolean showProfilePicture(int position)
	{
		// All five conditions must hold: the login hook is enabled, targets is non-empty, the
		// section is a PROFILE module, a user is logged in, and avatars are allowed for that
		// section. It is only called with position 0.
		return  Settings.getGbsettingsLoginHookuserprofile() 
				&& mTargets.length > 0
				&& Settings.getGbsettingsSectionsType(mTargets[position]) == SettingsConstants.ModuleType.PROFILE 
				&& GBApiUserManager.instance().isLoggedIn() 
				&& Settings.getGbsettingsSectionsAllowavatar(mTargets[position]);
	}
}
