/*
 * Shows a section's users as a pager of list pages next to a full-width map, both inside one
 * horizontally scrolled container that slides between the list (scrollX 0) and the map (scrollX
 * equal to the device width). The pager adapter reports each page's users through a listener. The
 * fragment caches them per subsection and forwards them to the map for the current page, and again
 * when a page is selected. A two-state navbar button runs a 300 ms scroll animation between the
 * two views, hiding the category selector while the map is shown. onCreateView must run before any
 * toggle, since it sets the container, the width and the map.
 */
package com.obvizo.v2.fragments.users;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.UsersListPagerAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBUser;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.List;

public class UsersListPagerFragment extends SimpleNavbarPagerFragment {
    private static final String TAG = UsersListPagerFragment.class.getSimpleName();

    private UsersListMapFragment mUsersListMapFragment;
    private LinearLayout mFragmentContainer;
    private int mDeviceWidth;
    /** Height of the area under the navbar with the categories shown, given back when they show again. */
    private int mUnderNavbarHeight;

    /**
     * Users cached per subsection index, so selecting a page can send the map its points without
     * asking the adapter again.
     */
    private SparseArray<List<GBUser>> mUsersListItemsBySubsection = new SparseArray<List<GBUser>>();

    private UsersListPagerAdapter.UsersListMapListener mUsersListMapListListener = new UsersListPagerAdapter.UsersListMapListener() {

        @Override
        public void refreshMapPoints(ArrayList<GBUser> pointsList, int subsectionIndex) {
            // A subsection of -1 is cached under key 0 and always reaches the map. Any other index
            // reaches the map only when it is the page on screen; for example, index 2 while page
            // 1 is shown is only cached.
            int index = subsectionIndex == -1 ? 0 : subsectionIndex;
            mUsersListItemsBySubsection.put(index, pointsList);
            if(subsectionIndex == -1 || mPager.getCurrentItem() == subsectionIndex){
                mUsersListMapFragment.refreshMapPoints(pointsList, subsectionIndex);
            }
        }
    };
    private SettingsConstants.TemplateType mTemplateType;

    public UsersListPagerFragment(){
        super();
    }

    public UsersListPagerFragment(String pSectionId, int pSubsectionIndex,  SettingsConstants.TemplateType template) {
        super(pSectionId, pSubsectionIndex);
        mTemplateType = template;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        GBLog.i(TAG, "onCreateView");

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Read before anything can hide the categories, because this is the height that
        // showOrHideCategorie(true) restores.
        mUnderNavbarHeight = mUnderNavbar.getLayoutParams().height;
        inflater.inflate(R.layout.users_list_pager_fragment, getContentView(), true);


        mFragmentContainer = (LinearLayout) v.findViewById(R.id.horizontal_scroll_content);
        FrameLayout mapContainer = (FrameLayout) v.findViewById(R.id.map_container);

        // Used both as the map container's width and as the scroll distance that reveals the map.
        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;
        mPager = (ViewPager) v.findViewById(R.id.multicat_pager);

        FragmentStatePagerAdapter adapter = new UsersListPagerAdapter(getChildFragmentManager(), mSectionId, mTemplateType, mUsersListMapListListener);
        mPager.setAdapter(adapter);

        // Making the map exactly one screen wide means a scroll of mDeviceWidth shows all of it
        // and none of the list.
        mapContainer.setLayoutParams(new LinearLayout.LayoutParams(mDeviceWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // A map that the child fragment manager kept while the view was rebuilt is reused.
        mUsersListMapFragment = (UsersListMapFragment) getChildFragmentManager().findFragmentById(mapContainer.getId());
        if (mUsersListMapFragment == null) {
            mUsersListMapFragment = new UsersListMapFragment(mSectionId);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.add(mapContainer.getId(), mUsersListMapFragment, "map" + hashCode());
            ft.commit();
        }

        // With list display enabled, a toggle button is added. Otherwise the view starts on the
        // map and no button is added, so the list cannot be reached.
        if(Settings.getGbsettingsSectionsDisplaylist(mSectionId)){
            boolean displayListFirst = Settings.getGbsettingsSectionsDisplaylistfirst(mSectionId);
            CommonNavbarButton rightButton = CommonNavbarButton.createTwoStatesButton(getActivity(), mSectionId, R.drawable.maps_list_icon, R.drawable.maps_point_icon);
            // When the list isn't meant to show first, the view starts on the map, and the
            // button's selected state marks the map as showing.
            if (!displayListFirst) {
                scrollToMapWithoutAnim();
                rightButton.setSelected(true);
            }

            mNavbar.addRightButton(rightButton, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    toggleMapAndList();
                    // Flipping the selected state on each toggle keeps the button's icon in step
                    // with the visible view.
                    v.setSelected(!v.isSelected());
                }
            });
        }else {
            scrollToMapWithoutAnim();
        }


        // Runs last, because it installs the page listener on mPager, which was only assigned
        // above.
        initPagerBehaviour();

        return v;
    }

    @Override
    protected void initPagerBehaviour() {
        super.initPagerBehaviour();

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                setSelection(position);
                // Uses the cached list for the new page. This is null when the adapter hasn't
                // reported that page yet.
                refreshMarkersOnMap(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private void toggleMapAndList(){
        Animation ani;
        // A nonzero scroll means the map is showing, so the view animates back to the list. The
        // categories reappear only when the animation ends, while going to the map hides them at
        // once. Both happen only when the section has more than one subsection.
        if(mFragmentContainer.getScrollX() != 0){
            ani = new ScrollAnim(mFragmentContainer.getScrollX(), 0);
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) >1){
                ani.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {}

                    @Override
                    public void onAnimationRepeat(Animation animation) {}

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        showOrHideCategorie(true);
                    }
                });
            }
        }
        else {
            ani = new ScrollAnim(0, mDeviceWidth);
            if(Settings.getGbsettingsSectionsSubsectionsCount(mSectionId) >1){
                showOrHideCategorie(false);
            }
        }

        // The slide takes 300 ms and slows toward its end.
        ani.setDuration(300);
        ani.setInterpolator(new DecelerateInterpolator());
        ani.setStartOffset(0);
        mFragmentContainer.startAnimation(ani);
    }

    private void showOrHideCategorie(boolean toVisible){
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

        // Hiding resizes the area under the navbar to the navbar's height. Showing the
        // categories again gives it back its height with them.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mUnderNavbar.getLayoutParams();
        // Hiding sets the height to the navbar's height, which collapses the category row. Showing
        // restores the height saved in onCreateView.
        params.height = toVisible ? mUnderNavbarHeight : mNavbar.getHeight();
        mUnderNavbar.setLayoutParams(params);
    }

    private void scrollToMapWithoutAnim(){
        // Jumps straight to the map without animation.
        mFragmentContainer.scrollTo(mDeviceWidth, 0);
        // The categories are hidden 1200 ms after the jump, whatever the subsection count, unlike
        // in toggleMapAndList.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showOrHideCategorie(false);
            }
        }, 1200);
    }

    private void refreshMarkersOnMap(int subsectionIndex){
        mUsersListMapFragment.refreshMapPoints(mUsersListItemsBySubsection.get(subsectionIndex), subsectionIndex);
    }


    /**
     * Animates the container's scroll offset instead of transforming the view, so the list and the
     * map move as one strip.
     */
    private class ScrollAnim extends Animation {

        private int mInitialX;
        private int mTargetedX;

        public ScrollAnim(int initialX, int targetedX) {
            super();
            mInitialX = initialX;
            mTargetedX = targetedX;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear interpolation of scrollX. For example, from 1080 to 0 at an interpolated time
            // of 0.5 gives 1080 + (0 - 1080) * 0.5 = 540.
            int newScrollX = (int) (mInitialX + (mTargetedX - mInitialX) * interpolatedTime);
            mFragmentContainer.scrollTo(newScrollX, 0);
        }

    }

}
