/*
 * Side navigation menu built from settings, with a background, a header banner, a title shown as
 * an image or styled text, and an expandable list of sections backed by SwipeMenuSectionsAdapter.
 * initUI has to run before any selection method, since it resolves the views and creates the
 * adapter. A group tap either expands a section that has sub-entries or tells the hosting activity
 * to switch content directly. The selected group and child indices live here, and their setters
 * refresh the adapter. While DISABLED is true, the menu intercepts every touch before its children
 * see it.
 */
package com.obvizo.v2.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.adapters.SwipeMenuSectionsAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class SwipeMenu extends RelativeLayout {

	private ImageView       	mHeaderBanner;
	private TextView        	mHeaderTitle;
	private ImageView       	mBackground;
	private ExpandableListView  mMenuList;
	
	/**
	 * -1 means no selection; both are exposed through getters, and the adapter receives this view
	 * in its constructor.
	 */
	private int 				selectedIndex 	   = -1;
    private int 				selectedSubindex   = -1;

    
	private SwipeMenuSectionsAdapter mAdapter = null;

	/**
	 * Public mutable flag that starts as true, so the list ignores touches until something sets it
	 * to false.
	 */
	public boolean DISABLED = true;

	public SwipeMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
		
	}

	public SwipeMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
		
	}

	@SuppressLint("NewApi")
	public SwipeMenu(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
		
	}

	public void initUI(final Context context, final String targets[]) {

		mHeaderBanner = (ImageView) findViewById(R.id.swipe_menu_header_banner);
		mHeaderTitle =  (TextView) findViewById(R.id.swipe_menu_header_title);
		mBackground =   (ImageView) findViewById(R.id.swipe_menu_background);
		mMenuList =     (ExpandableListView) findViewById(R.id.swipe_menu_list);

		
		/*
		 *   Background Image
		 */
		
		String bkImage = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
		// A configured image URL takes precedence over the plain background color; the drawable is
		// obtained from DataManager.
		if(bkImage != null)
		{
			Drawable drawable = DataManager.instance().getSettingsDrawable(bkImage);
			mBackground.setImageDrawable(drawable);
		}
		else
		{
			mBackground.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
		}

		/*
		 * 	Header 
		 */
		
		
		
		String headerBkImage = Settings.getGbsettingsRootHeaderBackgroundimageImageurl();
		if(headerBkImage != null)
		{
			Bitmap headerBanner = DataManager.instance().getSettingsBitmap(headerBkImage); 
			mHeaderBanner.setImageBitmap(headerBanner);
		}
		else
		{
			mHeaderBanner.setBackgroundColor(Settings.getGbsettingsRootHeaderBackgroundcolor());
		}
		
		String headerTitleImage = Settings.getGbsettingsRootHeaderTitleimageImageurl();
		String headerTitle = Settings.getGbsettingsRootHeaderTitle();

		// A title image takes precedence over title text; if both are null the title view is left
		// as inflated.
		if(headerTitleImage != null)
		{
			Bitmap headerBmp = DataManager.instance().getSettingsBitmap(headerTitleImage);
			mHeaderTitle.setBackgroundDrawable(new BitmapDrawable(headerBmp));

		}
		else if(headerTitle != null)
		{
			mHeaderTitle.setText(headerTitle);
			mHeaderTitle.setTextColor(Settings.getGbsettingsRootHeaderTitlefontColor());
			mHeaderTitle.setTextSize(Settings.getGbsettingsRootHeaderTitlefontSize());
			mHeaderTitle.setShadowLayer(Settings.getGbsettingsRootHeaderTitlefontShadowSize(), 
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationleft(),
					Settings.getGbsettingsRootHeaderTitlefontShadowOrientationtop(), 
					Settings.getGbsettingsRootHeaderTitlefontShadowColor());	
			mHeaderTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootHeaderTitlefontUrl()));

			// In right-to-left mode the title is right-aligned and vertically centered.
			if(Settings.getGbsettingsIsrtl())
			{
				mHeaderTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
		}
		
		
		/*
		 *  Menu List and adapter
		 */
		
		mAdapter = new SwipeMenuSectionsAdapter(this, context, targets);
		mMenuList.setAdapter(mAdapter);
		// Removes the default expand indicator from the groups.
		mMenuList.setGroupIndicator(null);
		mMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	     mMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
		            @Override
		            public boolean onGroupClick(ExpandableListView parent,
		                    View v, int groupPosition, long id) {

		                if (parent.isGroupExpanded(groupPosition)) 
		                {
		                    parent.collapseGroup(groupPosition);
		                } 
		                else 
		                {
							// A group with children opens alone and becomes the selected index. A
							// childless group switches content directly, using
							// targets[groupPosition], so targets must line up with group
							// positions. The context must be a SwipeActivity or the cast
							// throws.
							if(mAdapter.getChildrenCount(groupPosition) != 0)
							{
								closeAllGroups();
								parent.expandGroup(groupPosition);
								setSelectedIndex(groupPosition);
							}
							else
							{
								closeAllGroups();
								setSelectedSubindex(-1);
								((SwipeActivity)context).switchMenuEntry(targets[groupPosition]);
							}
									
		                }
		                // Returning true consumes the click, so the list's built-in expand and
		                // collapse does not also run on top of the handling above.
		                return  true;
		            }

		  });

	}

	public void setSelectedIndex(int index)
    {
        this.selectedIndex = index;
        ((BaseAdapter)mMenuList.getAdapter()).notifyDataSetChanged();
    }
    
    public void InitSelectedStates(int index)
    {
    	// Unlike setSelectedIndex this does not refresh the adapter itself; a refresh only comes
    	// through setSelectedSubindex(0) when the group has children, which also selects its first
    	// child.
    	this.selectedIndex = index;
    	if(mAdapter.getChildrenCount(index) != 0)
    	{
	    	mMenuList.expandGroup(index);
	    	setSelectedSubindex(0);
    	}
    }

	public int getSelectedIndex()
	{
	    return selectedIndex;
	}

	
	public void setSelectedSubindex(int index)
    {
        this.selectedSubindex = index;
        ((BaseAdapter)mMenuList.getAdapter()).notifyDataSetChanged();
    }
	
	public int getSelectedSubindex()
    {
        return selectedSubindex;
    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true intercepts every gesture, so list items never receive touches while
		// disabled.
		if(DISABLED)
			return true;
		else
			return super.onInterceptTouchEvent(ev);
	}
	
	private void closeAllGroups()
	{
		// Collapses every group, so at most one section stays open after a group tap.
		for(int i=0; i<mAdapter.getGroupCount(); i++)
		{
			mMenuList.collapseGroup(i);
		}
	}
	
	public SwipeMenuSectionsAdapter getSwipeMenuAdapter()
	{
		return mAdapter;
	}
}
