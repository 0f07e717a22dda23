/*
 * Shows an event section as a horizontally scrolled strip that holds a pager of event lists next
 * to a map one screen wide, and slides between them by animating the strip's scroll offset: 0
 * shows the lists and the device width shows the map. List pages, built by the pager adapter,
 * report their events through mMapsListListener. Those points are cached per subsection and drawn
 * on the child EventMapListFragment, either at once or when their page is selected. The section
 * settings decide which view shows first, and the parent's category widgets are hidden while the
 * map is in view.
 */
package com.obvizo.v2.fragments.events;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.EventListMapPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBEvent;
import com.obvizo.v2.utils.GBLog;

import java.util.ArrayList;
import java.util.List;

public class EventListMapPagerFragment extends SimpleNavbarPagerFragment {
    /**
     * Slides between map and list; its click listener is only attached when the section settings
     * enable the list.
     */
    private ImageButton mMapButton;
    private LinearLayout mFragmentContainer;


    /**
     * Screen width in pixels, read in onCreateView; it is both the map container's width and the
     * scroll offset that brings the map into view.
     */
    private int mDeviceWidth;
    /**
     * Passed to the pager adapter; only the three-argument constructor sets it, so it stays null
     * after the no-argument one.
     */
    private SettingsConstants.TemplateType mTemplateType;
    /**
     * Child map that receives the cached points for the selected page.
     */
    private EventMapListFragment mEventMapListFragment;

    //Map which contains map places sorted by subsections.
    private SparseArray<List<GBEvent>> mMapsListItemsBySubsection = new SparseArray<>();
    /** Height of the view under the navbar with the categories shown, given back when they show again. */
    private int mUnderNavbarHeight;

    private static final String TAG = EventListMapPagerFragment.class.getSimpleName();

    

    public EventListMapPagerFragment() {

        super();
    }

    public EventListMapPagerFragment(String pSectionId, int pSubsectionIndex, SettingsConstants.TemplateType template) {

        super(pSectionId, pSubsectionIndex);
        mTemplateType = template;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GBLog.i(TAG, "onCreateView");

        View v = super.onCreateView(inflater, container, savedInstanceState);
        mUnderNavbarHeight = mUnderNavbar.getLayoutParams().height;
        // The layout is inflated into the parent's content view rather than returned, so the views
        // below are looked up from the parent's root view v.
        inflater.inflate(R.layout.event_list_map_pager_fragment, getContentView(), true);

        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);

        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);

        mMapButton = (ImageButton) v.findViewById(R.id.map_button);

        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;

        // mPager is declared by the parent fragment and must be assigned here before
        // initPagerBehaviour runs at the end of this method.
        mPager = (ViewPager) v.findViewById(R.id.multicat_pager);
        mPager.setAdapter(new EventListMapPagerAdapter(getChildFragmentManager(),
                mSectionId, mTemplateType, mMapsListListener));

        // Force map width to take entire screen
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // A map that the child fragment manager kept while the view was rebuilt is reused.
        mEventMapListFragment = (EventMapListFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
        if (mEventMapListFragment == null) {
            mEventMapListFragment = new EventMapListFragment(mSectionId);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(mapContainer.getId(), mEventMapListFragment, "map" + hashCode());
            // commit() applies the add later, so until the map fragment has resumed and fetched its
            // GoogleMap, refreshEventPoints calls on it only log that the map is null; the points stay
            // cached in mMapsListItemsBySubsection.
            ft.commit();
        }

        // Initialize displaying map or list
        // If both list and map are configured in navbar tabs from settings
        if (Settings.getGbsettingsSectionsDisplaylist(mSectionId)) {

            // When false, the map starts in view and the toggle button is hidden; when true, the
            // list stays at offset 0 and the button is shown.
            boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);

            if (!displayListFirst) {
                // Display map by default
                scrollToMapWithoutAnim();
                // Hide map button
                mMapButton.setVisibility(View.GONE);
            }

            // The button starts with the map icon
            mMapButton.setImageResource(R.drawable.byajaccio_map_icon);
            // The icon is swapped first, while getScrollX still reflects the view on screen, and
            // only then does the slide start.
            mMapButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    toggleButtonBackground();
                    toggleMapAndList();
                }
            });

        } else {
            // Force the view to be map
            scrollToMapWithoutAnim();
        }

        // Runs after mPager has its adapter, so the parent's setup and the listener below apply to
        // the configured pager.
        initPagerBehaviour();

        return v;
    }

    /**
     * At a non-zero offset the map is in view and is about to slide away, so the button gets the
     * map icon for the next tap; at offset 0 it gets the list icon.
     */
    private void toggleButtonBackground() {

        int resId;
        if (mFragmentContainer.getScrollX() != 0) {
            resId = R.drawable.byajaccio_map_icon;
        } else {
            resId = R.drawable.byajaccio_list_icon;
        }
        mMapButton.setImageResource(resId);
    }

    @Override
    protected void initPagerBehaviour() {
        super.initPagerBehaviour();

        // Replaces any page-change listener set by the parent; selecting a page updates the
        // category selection and redraws the map with that subsection's cached events.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelection(position);
                refreshMarkersOnMap(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Don't do anything..
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Don't do anything..
            }
        });
    }

    /**
     * Slides the strip from its current offset back to 0 (the list), or from 0 to mDeviceWidth
     * (the map), over 300 ms with deceleration. Categories are hidden before sliding to the map
     * but shown only when the slide back ends, so they never appear over the map; with one
     * subsection or fewer they are left alone.
     */
    private void toggleMapAndList() {

        Animation ani;
        if (mFragmentContainer.getScrollX() != 0) {
            ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);

            // Display map is hiding the categories
            // only display categories if more than on subsection
            if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {
                Animation.AnimationListener listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Show the categories once the list is back in view
                        showOrHideCategorie(true);
                    }
                };

                ani.setAnimationListener(listener);
            }

        } else {
            ani = new ScrollAnim(0, mDeviceWidth);

            if (Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) > 1) {

                // Display map is hiding the categories
                showOrHideCategorie(false);
            }

        }
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);

        mFragmentContainer.startAnimation(ani);

    }

    /**
     * Sets the visibility of whichever category widget the parent's mCategoryTemplate selects;
     * other templates change nothing.
     */
    private void showOrHideCategorie(boolean toVisible) {

        // Displaying or hiding categories
        switch (mCategoryTemplate) {
            case CIRCLEBAND:
                mCircleBand.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                break;
            case PAGER:
                mCategoryPagerIndicator.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                break;

            case DROPDOWN:
                mCategorieDropdown.setVisibility(toVisible ? View.VISIBLE : View.GONE);
                break;

            default:
                break;
        }

        //Under navbar height fix
        // On hiding, the view under the navbar takes the navbar's current height (getHeight
        // returns 0 until the navbar has been laid out); on showing, it gets back its height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
        params.height = toVisible ? mUnderNavbarHeight : mNavbar.getHeight();
        mUnderNavbar.setLayoutParams(params);
    }

    /**
     * Jumps the strip straight to the map offset, then hides the categories 1200 ms later through
     * a Handler bound to the calling thread's looper, after this view creation has returned.
     */
    private void scrollToMapWithoutAnim() {

        mFragmentContainer.scrollTo(mDeviceWidth, 0);


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideCategorie(false);
            }
        }, 1200);



    }

    /**
     * If no events have been reported for this page yet, the SparseArray returns null and the map
     * is only cleared.
     */
    private void refreshMarkersOnMap(int subsectionIndex) {

        mEventMapListFragment.refreshEventPoints(mMapsListItemsBySubsection.get(subsectionIndex), subsectionIndex);

    }

    public interface MapsListListener {
        void refreshMapPlaces(ArrayList<GBEvent> pointsList, int subsectionIndex);
    }

    /**
     * Cache-and-draw callback handed to the pager adapter. For example, an event list for
     * subsection 2 that arrives while page 0 is shown is only stored, then drawn when page 2 is
     * selected; a list for -1 is stored at 0 and drawn at once.
     */
    private MapsListListener mMapsListListener = new MapsListListener() {


        @Override
        public void refreshMapPlaces(ArrayList<GBEvent> pointsList, int subsectionIndex) {

            // a subsection index of -1 is stored under index 0
            int index = (subsectionIndex == -1) ? 0 : subsectionIndex;

            mMapsListItemsBySubsection.put(index, pointsList);

            // Draw places for index -1 or for the page currently shown
            if (subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex) {
                mEventMapListFragment.refreshEventPoints(pointsList, subsectionIndex);
            }

        }
    };

    /**
     * Moves the strip by calling scrollTo on every frame instead of applying a matrix to the
     * Transformation.
     */
    private class ScrollAnim extends Animation {

        private int mInitialX;
        private int mTargetedX;

        public ScrollAnim(int initialX, int targetedX) {
            mInitialX = initialX;
            mTargetedX = targetedX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            // Linear interpolation of the offset: from 0 to 1080 with interpolatedTime 0.5 gives
            // 540; the DecelerateInterpolator shapes interpolatedTime, not this formula.
            int newScrollX = (int) (mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
            mFragmentContainer.scrollTo(newScrollX, 0);
        }

    }


}
