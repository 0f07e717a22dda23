/*
 * Inflates the root swipe menu layout into this RelativeLayout and, once initUI is called, styles
 * it from Settings and binds an expandable list of menu groups. Each of the three visual areas
 * (background, header banner, header title) prefers an image loaded through DataManager from a
 * configured URL and falls back to colors or styled text. The constructors only inflate, so the
 * view fields and the adapter stay null until initUI runs. Group clicks are handed straight to the
 * listener the caller passes to initUI.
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
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.NewSwipeListMenuAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public class NewSwipeMenuLayout extends RelativeLayout
{

    public interface NewSwipeAnimationListener
    {
    }

    // --- Views ---
    private ImageView mHeaderBanner;
    private TextView mHeaderTitle;
    private ImageView mBackground;

    // --- List ---
    private ExpandableListView mMenuList;
    /**
     * Null until initUI builds it; closeAllGroups reads its group count, so initUI has to run
     * before closeAllGroups is called.
     */
    private NewSwipeListMenuAdapter mAdapter = null;
    // --- Menu ---

    private NewSwipeAnimationListener newSwipeAnimationListener;
    private ExpandableListView.OnGroupClickListener mListener;

    public void setSwipeAnimationListener(NewSwipeAnimationListener listener)
    {
        this.newSwipeAnimationListener = listener;
    }

    @SuppressLint("NewApi")
    public NewSwipeMenuLayout(Context context)
    {
        super(context);
        // Each constructor inflates the same layout with attachToRoot true, so the inflated views
        // become children of this layout and the findViewById lookups in initUI can find them.
        LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
    }

    public NewSwipeMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
    }

    public NewSwipeMenuLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.root_swipe_swipemenu, this, true);
    }

    /**
     * Requires the layout to be inflated already, which every constructor does. Looks up the
     * children, applies three independent image-or-fallback choices, then installs the adapter and
     * the group click listener.
     */
    public void initUI(Context context, String[] groupLabels, ExpandableListView.OnGroupClickListener listener)
    {
        mListener = listener;
        // Content
        mHeaderBanner = (ImageView) this.findViewById(R.id.swipe_menu_header_banner);
        mHeaderTitle = (TextView) this.findViewById(R.id.swipe_menu_header_title);
        mBackground = (ImageView) this.findViewById(R.id.swipe_menu_background);
        mMenuList = (ExpandableListView) findViewById(R.id.swipe_menu_list);

        // A non-null URL loads a Drawable as the image content; only a null URL applies the
        // configured solid color, as a background rather than an image.
        String url = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();

        // Background
        if (url != null)
        {
            Drawable drawable = DataManager.instance().getSettingsDrawable(url);
            mBackground.setImageDrawable(drawable);
        } else
        {
            mBackground.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
        }

        // Header banner
        url = Settings.getGbsettingsRootHeaderBackgroundimageImageurl();
        // The banner follows the same rule: a bitmap from DataManager when a URL is set, otherwise
        // a background color.
        if (url != null)
        {
            Bitmap headerBanner = DataManager.instance().getSettingsBitmap(url);
            mHeaderBanner.setImageBitmap(headerBanner);
        } else
        {
            mHeaderBanner.setBackgroundColor(Settings.getGbsettingsRootHeaderBackgroundcolor());
        }

        // Header title

        url = Settings.getGbsettingsRootHeaderTitleimageImageurl();
        String headerTitle = Settings.getGbsettingsRootHeaderTitle();

        // A title image takes priority over text. With an image URL the bitmap becomes the
        // TextView background and all text styling is skipped. With neither a URL nor a title, the
        // view keeps its layout defaults.
        if (url != null)
        {
            Bitmap titleImage = DataManager.instance().getSettingsBitmap(url);
            mHeaderTitle.setBackgroundDrawable(new BitmapDrawable(titleImage));
        } else if (headerTitle != null)
        {
            mHeaderTitle.setText(headerTitle);
            mHeaderTitle.setTextColor(Settings.getGbsettingsRootHeaderTitlefontColor());
            mHeaderTitle.setTextSize(Settings.getGbsettingsRootHeaderTitlefontSize());
            mHeaderTitle.setShadowLayer(Settings.getGbsettingsRootHeaderTitlefontShadowSize(), Settings.getGbsettingsRootHeaderTitlefontShadowOrientationleft(), Settings.getGbsettingsRootHeaderTitlefontShadowOrientationtop(), Settings.getGbsettingsRootHeaderTitlefontShadowColor());
            mHeaderTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsRootHeaderTitlefontUrl()));

            // Only the RTL case changes gravity; otherwise the gravity from the layout stays in
            // effect.
            boolean isRtl = Settings.getGbsettingsIsrtl();
            if (isRtl)
            {
                mHeaderTitle.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            }
        }

        // Menu Adapter
        mAdapter = new NewSwipeListMenuAdapter(this, context, groupLabels);

        mMenuList.setAdapter(mAdapter);
        // Passing null removes the default group expand/collapse indicator.
        mMenuList.setGroupIndicator(null);

        mMenuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The caller's listener decides group-click handling; if it returns true, the list's own
        // expand/collapse toggle is skipped.
        mMenuList.setOnGroupClickListener(mListener);

    }

    public void closeAllGroups()
    {
        // Collapses every group index from 0 to count minus one, whether or not it is currently
        // expanded.
        for (int i = 0; i < mAdapter.getGroupCount(); i++)
            mMenuList.collapseGroup(i);
    }

    public NewSwipeListMenuAdapter getSwipeMenuAdapter()
    {
        return mAdapter;
    }

    public ExpandableListView getSwipeMenuExpandableListView()
    {
        return mMenuList;
    }

    public boolean DISABLED = true;

}
