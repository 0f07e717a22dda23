/*
 * Hosts a swipeable pager of sound or podcast detail pages, one fragment per GBSound passed in the
 * launching intent, and handles the toolbar, favorites, Facebook likes, Pocket, comments and the
 * shared text size for all pages. Toolbar clicks and player callbacks act on the sound at the
 * current pager page. Liked states fetched from Facebook are kept in a list parallel to mSounds,
 * so its indexes are pager positions. Scroll values reported by the current fragment drive the
 * navbar's hide effect and the fade-in or fade-out of a mini player once the full player scrolls
 * out of view.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.Session;
import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.sound.SoundPodcastNewDetailFragment;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.AbstractToolbar;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonToolbarItem;
import com.obvizo.v2.views.SoundCloudNewPlayer;
import com.obvizo.v2.views.SoundPodcastMiniPlayer;
import com.obvizo.v2.views.SoundPodcastNewPlayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract; it leaves the page layout and the remaining listener callbacks to subclasses.
 */
public abstract class SoundPodcastNewDetailActivity extends DetailSwipeActivity implements
													  FacebookSharer.FacebookSharerLikesListener,
													  FacebookSharer.FacebookSharerListener,
													  AbstractToolbar.CommonToolbarListener,
													  SoundCloudNewPlayer.SoundCloudNewPlayerListener,
													  SoundPodcastNewPlayer.PodcastNewPlayerListener{
	
	private static final String TAG = SoundPodcastNewDetailActivity.class.getSimpleName();
	protected String mSectionId;
	/**
	 * Index from the intent's "selectedItem" extra; this class only stores it.
	 */
	protected int mSelectedIndex;
	/**
	 * Pager data source: page position N shows mSounds.get(N), and the liked-state list uses the
	 * same order.
	 */
	protected List<GBSound> mSounds;
	
	protected SoundPodcastMiniPlayer mMiniPlayer;
	/**
	 * Current text size in pixels-like units, kept between FONT_SIZE_MIN and FONT_SIZE_MAX by the
	 * font buttons and pushed to every live fragment.
	 */
	protected int mSoundTextSize;
	
	/**
	 * Index of the page the player callbacks, the scroll handling and both dialogs act on; this
	 * class only reads it, so whatever assigns it decides which sound they target.
	 */
	protected int currentPosition; 
	
	protected View mPodcastUnderNavbar;
	
	/**
	 * Set to true just before the player's previous or next buttons change page, so the page shown
	 * next can start playback.
	 */
	protected boolean shouldAutoplay;
	
	/**
	 * Font button pressed most recently; it is re-enabled on the next font click, so reaching one
	 * limit and then pressing the other button unlocks the first.
	 */
	protected CommonToolbarItem mLastFontItem;
	
	/**
	 * Computed once in onCreate; gates the download offer made after adding a favorite.
	 */
	private boolean mIsDownloadEnabled;
	
	/**
	 * Font size moves in steps of 3 between 12 and 25; the default 15 applies when the section
	 * setting is 0.
	 */
	protected static int FONT_SIZE_GAP 		= 3;
	protected static int FONT_SIZE_MIN 		= 12;
	protected static int FONT_SIZE_MAX 		= 25;
	private static int FONT_SIZE_DEFAULT    = 15;
	/**
	 * Private "GB_TEXT_FONT_SIZE" preferences file; setFontSizeInFragments writes the chosen size
	 * under "textSize".
	 */
	private SharedPreferences mSharedPreferences;

	/* Facebook properties */
	
	private ArrayList<Boolean> mSoundsLikedByUser 	= new ArrayList<Boolean>();
	private ArrayList<Integer> mSoundNbLikes 	  	= new ArrayList<Integer>();
	/**
	 * Set by launchLikeInit, even when the user is not logged on to Facebook.
	 */
	protected boolean isLikeEnabled   	= false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras with "sectionIndex", "selectedItem" and a parcelable
		// "items" list, because they are read without checks.
		Bundle b = getIntent().getExtras();
        mSectionId = b.getString("sectionIndex");
        mSelectedIndex = b.getInt("selectedItem");
        mSounds = getIntent().getParcelableArrayListExtra("items");
        mSharedPreferences = getSharedPreferences("GB_TEXT_FONT_SIZE", MODE_PRIVATE);
        mSoundTextSize = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
        // A section setting of 0 means no size was configured, so 15 is used.
        mSoundTextSize = mSoundTextSize == 0 ? FONT_SIZE_DEFAULT : mSoundTextSize;
        
        // Downloads are offered only when the bookmark module exists, the section does not disable
        // downloads and the device runs API 9 or later.
        mIsDownloadEnabled = Settings.isModulePresent(SettingsConstants.ModuleType.BOOKMARK)
							&& !Settings.getGbsettingsSectionsDownloaddisabled(mSectionId)
							&& Utils.hasGingerbread_API9();
	}

	@Override
	protected Fragment newFragment(int position) {
		// The two flags mark the first and last pages; with a single sound both are true.
		return new SoundPodcastNewDetailFragment(mSectionId, mSounds.get(position), mSoundTextSize, position==0, position==nbFragments()-1);
	}

	@Override
	protected int nbFragments() {
		return mSounds.size();
	}

	@Override
    public void notifyToolbarButtonClicked(CommonToolbarItem item) {
        // Every case below acts on the sound of the page currently visible in the pager.
        GBSound currentSound = mSounds.get(mPager.getCurrentItem());


        switch (item.getType()) {
        case FONT_MINUS:
            if (mLastFontItem != null) {
                mLastFontItem.setEnabled(true);
            }

            mLastFontItem = item;

            // Example: 15 minus 3 gives 12, which reaches the minimum, so the size is clamped to
            // 12 and this button is disabled until the plus button re-enables it.
            mSoundTextSize = mSoundTextSize - FONT_SIZE_GAP;
            if (mSoundTextSize <= FONT_SIZE_MIN) {
                mSoundTextSize = FONT_SIZE_MIN;
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }

            StatsManager.getInstance().trackEvent("Article font", "Decreased", currentSound.getTitle());

            setFontSizeInFragments();
            
            GBLog.d(TAG, "New font size is " + mSoundTextSize);
            break;
        case FONT_PLUS:
            if (mLastFontItem != null) {
                mLastFontItem.setEnabled(true);
            }

            mLastFontItem = item;

            // Example from 21: 24 stays enabled; the next press gives 27, which is clamped to 25
            // and disables this button.
            mSoundTextSize = mSoundTextSize + FONT_SIZE_GAP;
            if (mSoundTextSize >= FONT_SIZE_MAX) {
                mSoundTextSize = FONT_SIZE_MAX;
                item.setEnabled(false);
            } else {
                item.setEnabled(true);
            }

            StatsManager.getInstance().trackEvent("Article font", "Increased", currentSound.getTitle());

            setFontSizeInFragments();
            GBLog.d(TAG, "New font size is " + mSoundTextSize);
            break;
        case FAVORITE:
            // Selected means the sound is already a favorite; if its file is downloaded or still
            // downloading on API 9 or later, a dialog lets the user choose what to remove instead
            // of deleting the favorite directly.
            if (item.isSelected()) {
            	if ( Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
            		buildAlertDialogToRemovePodcast(this, item).show();
            	}
            	else {
            		DataManager.instance().deleteFavorite(currentSound);
            	}
            } else {
                DataManager.instance().addFavorite(currentSound, mSectionId);
                
                StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
                
                // The download offer needs downloads enabled and a non-empty download URL.
                if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
                	buildAlertDialogToDownloadPodcast(this).show();
                }
            }

            // The selection mirrors the stored favorite state; while the remove dialog is open the
            // favorite still exists, so the item stays selected until the dialog's own handler
            // updates it.
            item.setSelected(DataManager.instance().isFavorite(currentSound));
            break;
        case SHARE:
            IntentUtils.share(this, currentSound.getTitle(), currentSound.getUrl(), currentSound.getId(), mSectionId);
            break;
        case COMMENT:
			final String disqusShortname = Settings.getGbsettingsSectionsDisqusshortname(mSectionId);
            // Disqus comments take precedence when enabled for the section; otherwise the app's
            // own comment list is opened with the sound's comment URLs.
            if (Settings.getGbsettingsSectionsDisqusenabled(mSectionId)) {
                DisqusCommentsActivity.startActivity(SoundPodcastNewDetailActivity.this, mSectionId, disqusShortname, currentSound.getUrl(), currentSound.getTitle());
            } else {
                CommentListActivity.startActivity(SoundPodcastNewDetailActivity.this, mSectionId, currentSound.getCommentsUrl(), currentSound.getCommentsPostUrl(), currentSound.getId(), currentSound.getTitle());
            }

            break;
        case LIKE:
        	
        	// Sandbox builds show a toast and skip liking entirely.
        	if ( GBApplication.isSandboxApp() ) {
                Utils.showSandboxDisableFeatureToast();
                break;
            }

            if (FacebookSharer.getInstance().isLoggedOnFacebook()) { // If it is still valid
                // Launch like service if not
                if (mSoundsLikedByUser.size() == 0 
                        || (mSoundsLikedByUser.size() != 0 && !mSoundsLikedByUser.get(mPager.getCurrentItem()))) {
                	FacebookSharer.getInstance().doLike(this, currentSound.getUrl(), this);
                } else {
                	FacebookSharer.getInstance().doUnlike(this, currentSound.getUrl(), this);
                }
            } else { // Otherwise, we should do login (Unlogged or token is expired)
            	// After a successful login, updateUIAfterFacebookLogin loads the liked states.
            	FacebookSharer.getInstance().doLoginFacebookUsingSharerStatusCallback(this, this);
            }
        	
        	
            break;
        case POCKET:
        	
        	if ( GBApplication.isSandboxApp() ) {
                Utils.showSandboxDisableFeatureToast();
                break;
            }
			
        	// Without a Pocket login the user is sent to log in first, and the item is not added
        	// on this click.
        	if ( PocketSharer.getInstance().isLoggedWithPocket() ) {
				PocketSharer.getInstance().addItemToPocket(currentSound.getUrl(), this);
			}
        	else {
				PocketSharer.getInstance().loginWithPocket(this);
			}
        	
        	
        	break;
        case PURCHASE:
        	IntentUtils.doActionView(this, currentSound.getPurchaseUrl());
            break;
        default:
            break;
        }
    }
	
	/**
	 * Updates the text size of every fragment still referenced in mFragList, skipping entries
	 * whose weak reference has been cleared, then stores the size synchronously with commit.
	 */
	private void setFontSizeInFragments() {
		WeakReference<Fragment> wrf;
		
        for (int j = 0; j < mFragList.size(); j++) {
            int key = mFragList.keyAt(j);
            wrf = mFragList.get(key);
            if (wrf != null && wrf.get() != null) {
                ((SoundPodcastNewDetailFragment)wrf.get()).updateFontSize(mSoundTextSize);
            }
        }
        
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("textSize", mSoundTextSize);
        editor.commit();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request code 101 goes only to the fragment of the current page, looked up by pager
		// position, and bypasses the superclass and Facebook handling.
		if ( requestCode == 101 ) {
			WeakReference<Fragment> wrf = mFragList.get(mPager.getCurrentItem());
	    	if (wrf != null && wrf.get() != null) {
	    		wrf.get().onActivityResult(requestCode, resultCode, data);
	    	}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
	
	        try {
	            // Any exception from the Facebook session handling is ignored so the permission
	            // check below still runs.
	            Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
	        } catch (Exception e) {}
	
	        // A non-cancelled result for request 100 triggers a permission check if the user is
	        // logged on to Facebook.
	        if ( requestCode == 100 && resultCode != RESULT_CANCELED ) {
	        	if ( FacebookSharer.getInstance().isLoggedOnFacebook() ) {
		            GBLog.d(TAG, "Reauthorizing...");
		            FacebookSharer.getInstance().checkForPermissions(); // Reauthorize
		        }
	        }
	        
		}
        
    }
	
	@Override
	public void clickOnStop() {
		((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
	}

	@Override
	public void clickOnStart() {
		((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
	}

	@Override
	public void clickOnPrevious() {
		// Does nothing on the first page; otherwise turns on autoplay, animates to the previous
		// page and refreshes the player of the page at currentPosition.
		if(currentPosition > 0) {
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition - 1 , true);
			((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
		}
	}

	@Override
	public void clickOnNext() {

		// Mirror of clickOnPrevious, bounded by the last index mSounds.size() - 1.
		if(currentPosition < mSounds.size() - 1 ) {
			shouldAutoplay = true;
			mPager.setCurrentItem(currentPosition + 1 , true);
			((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).refreshPlayerUI();
		}
		
	}

	/**
	 * Same favorite logic as the toolbar FAVORITE case, applied to the selected state of the given
	 * view.
	 */
	public void clickOnFavorite(View v) {
		GBSound currentSound = mSounds.get(mPager.getCurrentItem());
		
		if (v.isSelected()) {
        	if ( Utils.hasGingerbread_API9() && GBDownloadManager.instance().isItemDownloadedOrDownloading(currentSound)) {
        		buildAlertDialogToRemovePodcast(this, v).show();
        	}
        	else {
        		DataManager.instance().deleteFavorite(currentSound);
        	}
        } else {
            DataManager.instance().addFavorite(currentSound, mSectionId);
            
            StatsManager.getInstance().trackItemFavorite(currentSound, mSectionId, currentSound.getThumbnail());
            
            if (mIsDownloadEnabled && currentSound.getDownloadUrl() != null && currentSound.getDownloadUrl().length() > 0) {
            	buildAlertDialogToDownloadPodcast(this).show();
            }
        }
		v.setSelected(DataManager.instance().isFavorite(currentSound));
	}

	/**
	 * Launch the initial Like request in order to know which articles are already liked by user.
	 */
	protected void launchLikeInit() {
		 
		this.isLikeEnabled = true;
		
		// The request runs only for a logged-on user, with one URL per sound in pager order;
		// results arrive in updateLikedItems.
		if ( FacebookSharer.getInstance().isLoggedOnFacebook() ) {
			FacebookSharer.getInstance().getAreLikesItems(getUrlsListOfSounds(mSounds), this);
		}
		
	}
	
	/**
	 * Return a list of url links from a list of articles.
	 * That urls are used to request the likes information to Facebook Service.
	 * @param listOfArticles The list of articles to retrieve urls
	 * @return The list of urls associated to articles
	 */
	private ArrayList<String> getUrlsListOfSounds(List<GBSound> listOfArticles) {
		ArrayList<String> listOfUrls = new ArrayList<String>(listOfArticles.size());
		
		for ( GBSound sound : listOfArticles ) {
			listOfUrls.add(sound.getUrl());
		}
		return listOfUrls;
	}
	
	/**
	 * Get the article liked status
	 * @param itemPosition The position of the article in order to search its liked status
	 * @return True if the article is liked, false otherwise
	 */
	protected boolean isItemLikedWithItsPosition(int itemPosition) {
		// Returns false until the liked list has been filled.
		return mSoundsLikedByUser.size() != 0 ? mSoundsLikedByUser.get(itemPosition) : false;
	}
	
	@Override
	public void updateUIAfterFacebookLogin() {
		launchLikeInit();
	}
	
	@Override
	public void updateLikedItems(List<Boolean> areLiked) {
		// Keep only if request is successful
		if ( areLiked.size() != 0 ) {
			mSoundsLikedByUser.clear();
			mSoundsLikedByUser.addAll(areLiked);
		}
	}

	/**
	 * Set the liked status for an article at a specific position
	 * @param index The index of the article to change its liked status
	 * @param isLiked The status of like (true or false)
	 */
	protected void setItemLikedOnList(int index, boolean isLiked) {
		// Requires the liked list to be filled; on an empty list set throws
		// IndexOutOfBoundsException.
		mSoundsLikedByUser.set(index, isLiked);
	}
	
	
	/**
	 * Show an {@link AlertDialog} to indicated to the user his like status.
	 * @param context The {@link Context}
	 * @param statusSuccess True if the like is successful, false otherwise
	 */
	protected void showLikeStatus(Context context, boolean statusSuccess) {
        String message = statusSuccess ? Languages.getLikeSuccess() : Languages.getLikeFailed();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setMessage(message)
        			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        alertBuilder.show();
    }
	
	/**
	 * Show an {@link AlertDialog} to indicated to the user his unlike status.
	 * @param context The {@link Context}
	 * @param statusSuccess True if the unlike is successful, false otherwise
	 */
	protected void showUnlikeStatus(Context context, boolean statusSuccess) {
        String message = statusSuccess ? Languages.getUnlikeSuccess() : Languages.getUnlikeFailed();

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        alertBuilder.setMessage(message)
        			.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        alertBuilder.show();
    }
	
	/**
	 * Feeds the current fragment's stored scroll values into onScroll so the navbar and mini
	 * player match a page without a new scroll event. The player bottom is made relative to the
	 * viewport: a bottom at 600 with a scroll of 450 gives 150.
	 */
	public void simulateScroll() {
		int scrollYOld = ((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).getScrollYCurrentOld();
		int scrollYNew = ((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).getScrollYCurrentNew();
		int podcastPlayerBottom = ((SoundPodcastNewDetailFragment) mPagerAdapter.getItem(currentPosition)).getPodcastPlayerBottom() - scrollYNew;
		 
		onScroll(scrollYOld, scrollYNew, podcastPlayerBottom);
	}
	
	public void onScroll(float oldY, float newY, int podcastPlayerBottom) {
    	Resources res            		= getResources();
    	SettingsConstants.TemplateType type = Settings.getGbsettingsSectionDetailTemplate(mSectionId);
        // The bar height comes from the toolbar dimension for the toolbar-up template and from the
        // navbar dimension otherwise.
        float nbHeight             		= (type == SettingsConstants.TemplateType.ARTICLE_DETAIL_TOOLBARUP) 
													? res.getDimension(R.dimen.toolbar_height)
													: res.getDimension(R.dimen.navbar_height);
    	int screenWidth          		= res.getDisplayMetrics().widthPixels;
    	
    	//case A : Hide on scroll navbar effect
		if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE) {
			// Example with a bar height of 100 and newY of 40: the bar is laid out from -40 to 60
			// and scaled from 1 - |oldY|/100 to 0.6.
			float newScaleY = 1 - (Math.abs(newY)/nbHeight);
			float oldScaleY = 1 - (Math.abs(oldY)/nbHeight);
			CommonNavbar navBar = mNavbar;
			
			int top    = (int) -newY;
			int bottom = (int) (-newY + nbHeight);
			
			GBLog.d(TAG, "top= " + top + " bottom=" + bottom);
			navBar.getContainer().layout(0, top, screenWidth, bottom);
			navBar.getBackgroundImage().layout(0, top, screenWidth, bottom);
			navBar.checkNavBarLayout(bottom);
			navBar.setAspectScaleAnim(oldScaleY, newScaleY);
		}
		
		float miniplayerHeight = res.getDimension(R.dimen.sound_miniplayer_height);
		
		//case B : Hide on scroll navbar effect, not entirely visible player - MiniPlayer visible on scroll 
		if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.HIDE && podcastPlayerBottom < miniplayerHeight) {
			// Read before the view is made visible, because after setVisibility isShown can
			// already be true and the fade-in would be skipped; passing this as forceAnim keeps
			// the animation.
			boolean isMiniPlayerHidden = !mMiniPlayer.isShown();
			
			mMiniPlayer.setVisibility(View.VISIBLE);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mMiniPlayer.getLayoutParams();
    		params.setMargins(0, 0, 0, 0);
    		mMiniPlayer.setLayoutParams(params);
			
			GBLog.d(TAG, "layout miniplayer at : l=0 t=" + Math.max((int)(-newY  + nbHeight), 0) + " r= " + screenWidth + " b= " + Math.max((int) (-newY + nbHeight + miniplayerHeight), (int) miniplayerHeight));
			manageVisibilityAndAnimationOfMiniplayer(isMiniPlayerHidden);
		}
		//case D : Transparent Navbar, player scrolled under the navbar - show miniplayer
		else if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT && podcastPlayerBottom < nbHeight + miniplayerHeight) {
    		manageVisibilityAndAnimationOfMiniplayer(false);
		}								
		//case E : Miniplayer visible on top of the screen
		else if (mNavbar.mNavbarEffect != SettingsConstants.NavbarEffect.HIDE && mNavbar.mNavbarEffect != SettingsConstants.NavbarEffect.TRANSPARENT && podcastPlayerBottom < nbHeight + miniplayerHeight) {
			manageVisibilityAndAnimationOfMiniplayer(false);
		}
		//case F : End
		else if (mMiniPlayer.isShown()) {
			manageInvisibilityAndAnimationOfMiniplayer(false);
		}
	}
	
	/**
	 * Fades the mini player in over 400 ms only when it is hidden or when forced, refreshing its
	 * UI first; with a transparent navbar the backing view fades in too and the navbar is raised
	 * above both.
	 */
	private void manageVisibilityAndAnimationOfMiniplayer(boolean forceAnim) {
		if (!mMiniPlayer.isShown() || forceAnim) {
			AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
			fadeInAnimation.setDuration(400);
			mMiniPlayer.setVisibility(View.VISIBLE);
			mMiniPlayer.refreshUI();
			mMiniPlayer.startAnimation(fadeInAnimation);
			
			if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT) {
				mPodcastUnderNavbar.setVisibility(View.VISIBLE);
				mPodcastUnderNavbar.startAnimation(fadeInAnimation);
				mNavbar.bringToFront();
			}
		}
	}
	
	/**
	 * Fades out over 300 ms. INVISIBLE keeps the view's layout space, so nothing around it moves.
	 */
	private void manageInvisibilityAndAnimationOfMiniplayer(boolean forceAnim) {
		AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
		fadeOutAnimation.setDuration(300);
		
		if (mMiniPlayer.isShown() || forceAnim) {
			mMiniPlayer.setVisibility(View.INVISIBLE);
			mMiniPlayer.startAnimation(fadeOutAnimation);
		}
		
		if (mNavbar.mNavbarEffect == SettingsConstants.NavbarEffect.TRANSPARENT && mPodcastUnderNavbar.isShown()) {
			mPodcastUnderNavbar.setVisibility(View.INVISIBLE);
			mPodcastUnderNavbar.startAnimation(fadeOutAnimation);
		}
	}

	
	@SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToRemovePodcast(final Context context, final View v) {
        
		AlertDialog.Builder adb ;
		
        // The two-argument builder with the Holo dark theme exists only from API 11, hence the
        // version check and the lint suppression.
        if (Utils.hasHoneycomb_API11()) {
            adb = new AlertDialog.Builder(context , AlertDialog.THEME_HOLO_DARK);
        } else {
            adb = new AlertDialog.Builder(context);
        }
        
        // The sound is captured when the dialog is built, so later page changes do not alter what
        // the buttons act on.
        final GBSound currentSound = mSounds.get(currentPosition);
        

        adb.setMessage(Languages.getRemoveFileOrFavorite());
        // This button removes both the favorite and the downloaded file, then syncs the clicked
        // view's selection; the positive button below deletes only the file and keeps the
        // favorite.
        adb.setNegativeButton(Languages.getFavorites(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DataManager.instance().deleteFavorite(currentSound);
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
                v.setSelected(DataManager.instance().isFavorite(currentSound));
            }
        });
        
        adb.setPositiveButton(Languages.getFileInCache(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                GBDownloadManager.instance().deleteItemFromDownloadsDirectory(currentSound);
            }
        });

        return adb;
    }
	
	@SuppressLint("NewApi")
    private AlertDialog.Builder buildAlertDialogToDownloadPodcast(final Context context) {
        AlertDialog.Builder adb ;
        
		if (Utils.hasHoneycomb_API11()) {
		    adb = new AlertDialog.Builder(context , AlertDialog.THEME_HOLO_DARK);
		} else {
		    adb = new AlertDialog.Builder(context);
		}
        
        final GBSound currentSound = mSounds.get(currentPosition);


        adb.setMessage(Languages.getDoYouWantToDownloadFile());
        adb.setPositiveButton(Languages.getYes(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // beginDownload returning false is reported as another download already running.
                if (!GBDownloadManager.instance().beginDownload(currentSound, mSectionId)) {
                    Toast.makeText(context,
                        "A content is already downloading, please try later",
                        Toast.LENGTH_SHORT).show();
                }
            }
        });
        adb.setNegativeButton(Languages.getNo(), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return adb;
    }
}
