/*
 * Shows a section's tweets below a profile cover cell that follows both the list scroll and the
 * pull-to-refresh gestures. onCreateView pads the list top by the cover height, pulls the list up
 * under the navbar, registers this fragment as the header listener and asks DataManager for the
 * first page. itemsRetrieved stores the page infos, replaces or extends mListTweets depending on
 * the pull state, then fills the cover from those infos and the section's banner settings.
 * onListScroll turns the list position into a scroll distance for setAnimationScrollingList, which
 * shrinks, shifts and fades the cover. The pull callbacks move, scale and blur the cover, and the
 * isPulling flag they set blocks tweet taps until the cover is back at rest.
 */
package com.obvizo.v2.fragments.twitter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.activities.TweetDetailActivity;
import com.obvizo.v2.adapters.TwitterListNewPhotoAdapter;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.IDataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.SimpleMulticatListFragment;
import com.obvizo.v2.fragments.SimpleNavbarPagerFragment;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.models.GBTwitterPageInfos;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.PullToRefreshLayout;
import com.obvizo.v2.views.cells.TwitterListNewPhotoCover;

import java.util.ArrayList;
import java.util.Collection;

public class TwitterListNewPhoto extends SimpleMulticatListFragment implements PullToRefreshLayout.HeaderListener{
    
    private static final String TAG = TwitterListNewPhoto.class.getSimpleName();

    private PullToRefreshLayout pullLayout;
    private ListView tweetsList;
    /**
     * Cover cell drawn over the list's top padding; its bounds are set by hand with layout() in
     * the scroll and pull callbacks.
     */
    private TwitterListNewPhotoCover firstCell;

    private TwitterListNewPhotoAdapter adapter;
    /**
     * Profile data for the cover; null until the first successful load, and initFirstCell leaves
     * the cover's content unchanged while it is null.
     */
    private GBTwitterPageInfos mPageInfos = null;
    private ArrayList<GBTwitter> mListTweets = new ArrayList<GBTwitter>(0);
    private int screenWidth;
    /**
     * Cover dimension plus navbar height, used as the list's top padding and as the scale for
     * scroll, fade and zoom.
     */
    private int firstCellHeight;
    private int navbarHeight;
    /**
     * Turns pull distance into blur opacity: with 5.0 the blur is full once the pull reaches a
     * fifth of firstCellHeight.
     */
    private float opacityIntensity = 5.0f;
    /**
     * Set by the first pull move and cleared when the cover settles back; read by the tap handler.
     */
    private boolean isPulling = false;

    public TwitterListNewPhoto() {
        super();
    }

    public TwitterListNewPhoto(String pSectionId, int pSubsectionIndex) {
        super(pSectionId, pSubsectionIndex);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.common_list_separated_fragment, getContentView(), true);

        firstCell = (TwitterListNewPhotoCover) v.findViewById(R.id.firstCell);

        int padl = 0;
        int padr = 0;
        int padb = 0;
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        navbarHeight = getResources().getDimensionPixelSize(R.dimen.navbar_height);
        // The navbar height is included because the list is moved up by that much below, so the
        // cover image runs under the navbar, e.g. a 200 px cover and 48 px navbar give 248.
        firstCellHeight = getResources().getDimensionPixelSize(R.dimen.twitter_newphoto_cover_h) + navbarHeight;
        int padt = firstCellHeight;

        View underNavBarRef = mFirstCell;

        pullLayout = (PullToRefreshLayout) v.findViewById(R.id.items_list);
        tweetsList = (ListView) pullLayout.initUIwithHeader(getActivity(), this, PullToRefreshLayout.AbsListViewType.LISTVIEW, firstCellHeight, padb, mUnderNavbar, underNavBarRef,
                mCategoryTemplate, mSectionId, (SimpleNavbarPagerFragment) getParentFragment(), this);
        // The pull layout is told the image sits under the navbar and receives this fragment's
        // pull callbacks.
        pullLayout.setIsImageUnderNavBar(true);
        pullLayout.setOnHeaderListener(this);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) tweetsList.getLayoutParams();
        // The negative top margin slides the list under the navbar. The params object is changed
        // in place and is applied on the next layout pass.
        listParams.setMargins(padl, -navbarHeight, padr, 0);
        // Top padding equal to the cover height makes the first row start just below the cover.
        tweetsList.setPadding(0, padt, 0, padb);

        adapter = new TwitterListNewPhotoAdapter(this, getActivity(), mSectionId);
        tweetsList.setAdapter(adapter);

        tweetsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
                // Taps during a pull are ignored so that releasing a pull does not also open a
                // tweet.
                if (!isPulling) {
                    // The first tweet is at pos 1, below the header row, with or without page
                    // infos. Any negative index is ignored.
                    int tweetIndex = pos - 1;

                    SettingsConstants.TemplateType templateType = Settings.getGbsettingsSectionDetailTemplate(mSectionId);

                    GBLog.i(TAG, "itemPosition " + tweetIndex);

                    if (templateType == SettingsConstants.TemplateType.TWITTER_DETAIL_CLASSIC && tweetIndex >= 0) {
                        Intent intent = new Intent(getActivity(), TweetDetailActivity.class);
                    	
                        intent.putParcelableArrayListExtra("items", getmListTweets());
                        intent.putExtra("selectedItem", tweetIndex);
                        intent.putExtra("sectionIndex", mSectionId);
                        Activity act = getActivity();
                        GBLog.w(TAG, act.getClass().getName());
                        act.startActivity(intent);
                        act.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
                    }
                }
            }
        });

        DataManager.instance().getItems(this, mSectionId, mSubsectionIndex, true);

        return v;
    }

    public void setAnimationScrollingList(int scrollController) {
        // scrollController is how far the list has scrolled; once it reaches the cover height the
        // cover has scrolled fully away and is hidden instead of laid out.
        if (scrollController >= firstCellHeight + 0) {
            firstCell.setVisibility(View.INVISIBLE);

        } else {
            firstCell.setVisibility(View.VISIBLE);
            // The cell's bottom edge follows the scroll: with a 248 px cover and 100 px of scroll,
            // the cell spans 0 to 148.
            firstCell.layout(0, 0, screenWidth, 0 + firstCellHeight - scrollController);
            // Sub-views are laid out only when the cell has a background image; otherwise only the
            // cell bounds and opacity change.
            if (firstCell.getBackgroundImage() != null) {
                firstCell.getMainContainer2().layout(0, 0 - scrollController, screenWidth, 0 + firstCellHeight);
                // The scroll terms in the bottom edge cancel, so the image keeps its bottom at
                // firstCellHeight while its top moves down by the scroll.
                firstCell.getBackgroundImage().layout(0, 0 + scrollController, screenWidth, 0 + firstCellHeight - scrollController + scrollController);
                firstCell.getBackgroundImageBlur().layout(0, 0 + scrollController, screenWidth, 0 + firstCellHeight - scrollController + scrollController);
                // The text container moves down by two thirds of the scroll, below the navbar: 90
                // px of scroll puts its top at 60 + navbarHeight.
                firstCell.getContainer().layout(0, 0 + scrollController - (scrollController / 3) + navbarHeight, screenWidth,
                                             0 + firstCellHeight - scrollController + scrollController);
            }

            float velocityOpacity = 2.0f;
            // The cover fades twice as fast as it scrolls: 248 px cover, 62 px scroll gives (248 -
            // 124) / 248 = 0.5, and from 124 px on it is 0. The clamps keep it in [0, 1], which a
            // negative scroll would exceed.
            float opacity = (firstCellHeight - (scrollController * velocityOpacity)) / firstCellHeight;
            if (opacity > 1.0f) {
                opacity = 1.0f;
            }
            if (opacity < 0.0f) {
                opacity = 0.0f;
            }
            firstCell.setOpacity(opacity);
        }
    }

    @Override
    public void itemsRetrieved(IDataManager.ItemsContainer container) {
        
        GBLog.i(TAG, "itemsRetrieved");
        
        // container.infos must be a GBTwitterPageInfos or null, or the cast throws. It is stored
        // first because initFirstCell reads it at the end of this method.
        setmPageInfos((GBTwitterPageInfos) container.infos);

        unlockFromGoneFishing(tweetsList, adapter);
        // Same rule as the list: a refresh or first load replaces the tweets and a load-more
        // appends them.
        if (pullLayout.isPtrRefreshed()) {
            pullLayout.hidePullToRefresh(true);
            getmListTweets().clear();
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        } else {
            getmListTweets().clear();
        }
        mNextPage = container.nextPage;
        pullLayout.setNoMore(mNextPage == null);
        getmListTweets().addAll((Collection<? extends GBTwitter>) (Collection) container.items);
        ((BaseAdapter) tweetsList.getAdapter()).notifyDataSetChanged();

        // The cover is rebuilt after every successful load, load-more pages included.
        initFirstCell();
    }

    private void initFirstCell() {
        GBLog.i(TAG, "initFirstCell");
        int usernameColor = Settings.getGbsettingsSectionsBannertitlefontColor(mSectionId);
        int usernameSize = Settings.getGbsettingsSectionsBannertitlefontSize(mSectionId);
        // Typefaces are fetched from DataManager by the font URL stored in the section settings.
        Typeface usernameTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannertitlefontUrl(mSectionId));
        int descriptionColor = Settings.getGbsettingsSectionsBannersubtitlefontColor(mSectionId);
        int descriptionSize = Settings.getGbsettingsSectionsBannersubtitlefontSize(mSectionId);
        Typeface descriptionTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannersubtitlefontUrl(mSectionId));

        int profileBackgroundColor = Settings.getGbsettingsSectionsBannerbackgroundcolor(mSectionId);

        Typeface infosTypeFace = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsBannerinfosfontUrl(mSectionId));
        int infosTextColor = Settings.getGbsettingsSectionsBannerinfosfontColor(mSectionId);
        int infosTextSize = Settings.getGbsettingsSectionsBannerinfosfontSize(mSectionId);

        // The follow state draws a transparent button with border and text in the off color; the
        // following state is filled with the fill color and uses the on color for text.
        int followBackgroundColor = Color.TRANSPARENT;
        int followTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);
        int followingBackgroundColor = Settings.getGbsettingsSectionsFollowbuttonfillcolor(mSectionId);
        int followingTextColor = Settings.getGbsettingsSectionsFollowbuttoncoloron(mSectionId);
        int followBorderColor = Settings.getGbsettingsSectionsFollowbuttoncoloroff(mSectionId);

        float profileCornerRadius = Settings.getGbsettingsSectionsProfilepicradius(mSectionId);

        if (getmPageInfos() != null) {
            firstCell.initUI(
                getActivity(), 
                getmPageInfos().getBannerImage(), getmPageInfos().getLargethumbnail(), 
                getmPageInfos().getFullName(), 
                usernameColor, usernameTypeface, usernameSize, 
                getmPageInfos().getBio(), 
                descriptionColor, descriptionTypeface, descriptionSize,
                getmPageInfos().getNbTweets(), getmPageInfos().getNbFollowers(), getmPageInfos().getNbFollowing(), 
                infosTextColor, infosTypeFace, infosTextSize, 
                followBorderColor, followBackgroundColor, followTextColor, followingBackgroundColor, followingTextColor, 
                profileCornerRadius, 
                profileBackgroundColor, 
                getmPageInfos().getScreenName());
        }

        // Height and margins are reset on every call, even without page infos, so the cover
        // matches the list's top padding.
        RelativeLayout.LayoutParams firstCellP = (RelativeLayout.LayoutParams) firstCell.getLayoutParams();
        firstCellP.height = firstCellHeight;
        firstCellP.setMargins(0, 0, 0, 0);
        firstCell.setLayoutParams(firstCellP);
    }

    @Override
    public void itemsNotRetrieved() {
        GBLog.i(TAG, "itemsNotRetrieved");
        
        if (pullLayout.isPtrRefreshed()) {
            // A failed refresh hides the indicator with false, where a successful one passes true.
            pullLayout.hidePullToRefresh(false);
        } else if (pullLayout.isRtlmRefreshed()) {
            pullLayout.hideReleaseToLoadMore();
        }
        if (DataManager.instance().isAppDeactivate()) {
            pullLayout.setNoMore(true);
            processGoneFishing(tweetsList);
        }
    }

    public ArrayList<GBTwitter> getmListTweets() {
        return mListTweets;
    }

    public GBTwitterPageInfos getmPageInfos() {
        return mPageInfos;
    }

    public void setmPageInfos(GBTwitterPageInfos mPageInfos) {
        this.mPageInfos = mPageInfos;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.obvizo.v2.views.PullToRefreshLayout.HeaderListener#onFinishLoading
     * ()
     */
    @SuppressLint("NewApi")
    @Override
    public void onFinishLoading() {
        GBLog.i(TAG, "onFinishLoading");
        
        // After a refresh the cell is put back at rest and slid from the refresh-header offset up
        // to 0 in 200 ms. API 11 and up use a property animator on translationY; older versions
        // use a view animation held at its end.
        firstCell.layout(0, 0, screenWidth, 0 + firstCellHeight);
        if (Utils.hasHoneycomb_API11()) {
            // Drops any view animation still attached to the cell before the property animation
            // starts.
            firstCell.clearAnimation();
            ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", pullLayout.getPullToRefreshHeight(), 0);
            transAnimation.setDuration(200);
            transAnimation.start();
        } else {
            Animation animList = new TranslateAnimation(0, 0, pullLayout.getPullToRefreshHeight(), 0);
            setAnim(animList, 200, firstCell);
        }
        isPulling = false;
        // Clearing isPulling here ends the tap block, and the blur overlay is hidden at rest.
        firstCell.setAlphaBlurImage(0f);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.obvizo.v2.views.PullToRefreshLayout.HeaderListener#onPullMoveExpand
     * (float, float)
     */
    @Override
    public void onPullMoveExpand(float currentY, float moveDelta) {

        // Called as the pull moves: currentY is the pull offset so far and moveDelta the latest
        // step.
        isPulling = true;

        GBLog.i(TAG, "currentY " + currentY);

        float velocityOpacity = opacityIntensity;
        // With a 248 px cover, currentY 24.8 gives 5 * 24.8 / 248 = 0.5, and from 49.6 px on the
        // blur is full.
        float opacity = (velocityOpacity * currentY) / (firstCellHeight);
        if (opacity > 1.0f) {
            opacity = 1.0f;
        }
        if (opacity < 0.0f) {
            opacity = 0.0f;
        }
        firstCell.setAlphaBlurImage(opacity);

        // The whole cell moves down by the pull offset and keeps its height.
        firstCell.layout(0, (int) (0 + currentY), screenWidth, (int) (0 + firstCellHeight + currentY + 0.0f));

        AnimationSet setChild = new AnimationSet(true);

        Animation anim;

        float oldScale = currentY;
        float newScale = currentY + moveDelta;
        // The scale follows the pull, so 124 px on a 248 px cover gives 1.5. The scale pivots on
        // the image center. The clamp keeps the image from shrinking below its own size.
        float startScale = 1.0F + oldScale / firstCellHeight;
        float endScale = 1.0F + newScale / firstCellHeight;
        if (startScale < 1.0F) {
            startScale = 1.0F;
        }
        if (endScale < 1.0F) {
            endScale = 1.0F;
        }
        anim = new ScaleAnimation(startScale, endScale, startScale, endScale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        setChild.addAnimation(anim);

        // Duration 0 with fill-after applies the end scale at once. The same set goes to both
        // images so the sharp and blurred copies stay aligned.
        setAnim(setChild, 0, firstCell.getBackgroundImage());
        setAnim(setChild, 0, firstCell.getBackgroundImageBlur());
    }


    @SuppressLint("NewApi")
    @Override
    public void onPullUpExpand(float currentY) {
        GBLog.i(TAG, "onPullUpExpand");
        
        // A pull released without refreshing: the cell is laid back at rest and slid from currentY
        // to 0 in 200 ms.
        firstCell.layout(0, 0, screenWidth, 0 + firstCellHeight);
        if (Utils.hasHoneycomb_API11()) {
            firstCell.clearAnimation();
            ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", currentY, 0);
            transAnimation.setDuration(200);
            transAnimation.start();
            transAnimation.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // On API 11 and up taps stay blocked until the slide ends; the older path
                    // clears the flag at once.
                    isPulling = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
        } else {
            Animation animList = new TranslateAnimation(0, 0, currentY, 0);
            setAnim(animList, 200, firstCell);
            isPulling = false;
        }
        firstCell.setAlphaBlurImage(0f);
    }

    
    @SuppressLint("NewApi")
    @Override
    public void onPullUpExpandWithRefreshing(float currentY) {
        GBLog.i(TAG, "onPullUpExpandWithRefreshing");
        
        // A pull released far enough to refresh: the cell is laid one navbar height down and
        // animates to rest at the refresh-header height while loading runs. isPulling stays set
        // until onFinishLoading.
        firstCell.layout(0, navbarHeight, screenWidth, firstCellHeight + navbarHeight);
        if (Utils.hasHoneycomb_API11()) {
            ObjectAnimator transAnimation = ObjectAnimator.ofFloat(firstCell, "translationY", currentY, pullLayout.getPullToRefreshHeight());
            transAnimation.setDuration(200);
            transAnimation.start();
        } else {
            Animation animList = new TranslateAnimation(0, 0, currentY, pullLayout.getPullToRefreshHeight());
            setAnim(animList, 200, firstCell);
        }

        float velocityOpacity = opacityIntensity;
        // The blur keeps the opacity reached by the pull, using the same formula as during the
        // move.
        float opacity = (velocityOpacity * currentY) / (firstCellHeight);
        if (opacity > 1.0f) {
            opacity = 1.0f;
        }
        if (opacity < 0.0f) {
            opacity = 0.0f;
        }
        firstCell.setAlphaBlurImage(opacity);
    }

    /**
     * Fill-enabled with fill-after keeps the view at the animation's end state once it finishes,
     * and a 0 duration applies that state at once. A null view, such as a cover with no background
     * image, is skipped.
     */
    private void setAnim(Animation anim, int animDuration, View view) {

        anim.setFillEnabled(true);
        anim.setFillAfter(true);
        anim.setDuration(animDuration);
        if (view != null) {
            view.startAnimation(anim);
        }
    }
    
    
    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The first child is null while the list has no rows yet; nothing is animated then. The
        // list is the view passed in: the first call comes while initUI sets the listener, before
        // tweetsList is assigned.
        View firstChild = view.getChildAt(0);
        if (firstChild != null) {
            int scrollListY;

            // E.g. first child top -50 with a 248 px cover and 48 px navbar: 50 + 248 - 48 = 250.
            scrollListY = -firstChild.getTop() + firstCellHeight - navbarHeight;

            // Once row 0 is off screen, the current first child's height is added too, e.g. 250 +
            // 80 = 330 for an 80 px row.
            if (firstVisibleItem != 0) {
                scrollListY += firstChild.getHeight();
            }

            GBLog.i(TAG, "scrollListY " + scrollListY);

            setAnimationScrollingList(scrollListY);

        } else {

            GBLog.i(TAG, " c NULL ");
        }
    }
}
