/*
 * Base for home screens: it holds a root container, navigates to sections, ties stats tracking to
 * a shared start counter and manages an overlay fragment for login or access denial. goToSection
 * hands click-to sections to GBLinksManager and opens HomeRootActivity for all others.
 * manageOverlayFragments runs on every resume and after the login and logout callbacks. It asks
 * GBApiUserManager which overlay is due, then shows, replaces or removes the fragment tagged
 * "OVERLAY" in the root container.
 */
package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import com.facebook.AppEventsLogger;
import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.GBLinksManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.fragments.FragmentFactory;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.fragments.social.UserLoginFragment;
import com.obvizo.v2.fragments.social.UserLoginFragment.GBUserApiLoginListener;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment;
import com.obvizo.v2.fragments.social.UserNotAuthorizedClassicFragment.NotAuthorizedLogoutListener;

public class HomeBaseActivity extends FragmentActivity implements GBUserApiLoginListener, NotAuthorizedLogoutListener
{
    /**
     * Overlays are put into this container with replace, which swaps out any fragment already
     * inside it.
     */
    protected ViewGroup mMainContainer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        //On set le contentView qui va contenir notre menu home et les éventuelles overlays s'il y en a
        setContentView(R.layout.relative_root_view);

         //La vue contenant le menu home est récupéré
        mMainContainer = (ViewGroup)findViewById(R.id.root_container);
        
    }
    
    /**
     * Go to the section with the specified id
     * 
     * @param sectionId id of any section
     */
    public void goToSection(String sectionId) {
        
        // CLICKTO sections open no screen of their own; every other type opens HomeRootActivity
        // with a right-to-left slide.
        if(Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO)
        {
            GBLinksManager.instance().manageClickToCallLink(this, sectionId);
        } else {
            Intent i = new Intent(this, HomeRootActivity.class);
            i.putExtra("sectionId", sectionId);
            startActivity(i);
            overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
        }
    }
    
    @Override
    public void onStart()
    {
        GBApplication.incrementCounter();
        
        // Entered only when tracking is off, which happens on the first start or after every
        // counted activity has stopped.
        if(!StatsManager.getInstance().getIfStatManagerIsTracking())
        {
            StatsManager.getInstance().startTracking();
            long backgroundTime = StatsManager.getInstance().getTimeInBackground();

            // An interstitial is shown when no background time was recorded (0) or more than 10000
            // ms have passed since it; coming back after 4 s shows none, after 15 s shows one.
            if(backgroundTime == 0 || ((System.currentTimeMillis() - backgroundTime) > 10000))
            {
                Intent i = new Intent(this, AdInterstitialActivity.class);
                startActivity(i);
                // The same stay animation for entering and leaving means neither screen slides
                // while the interstitial opens.
                overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
            }
        }
        
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();

    }
    
    @Override
    public void onStop()
    {

        GBApplication.decrementCounter();

        // Tracking stops only once the shared counter is back to zero.
        if(GBApplication.getCounterStateForBackground() == 0)
        {
            StatsManager.getInstance().stopTracking();
        }
        
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }
    
    public void onResume()
    {
        super.onResume();
        StatsManager.getInstance().trackPageView("HomeMenu");
        
        if (FacebookSharer.hasValidCredentials()) {
            // Facebook app activation is reported only when the sharer holds valid credentials.
            AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
        }
        
        // The overlay is re-checked on every resume, so login or authorization changes made
        // elsewhere take effect on return.
        manageOverlayFragments();
    }
    
    public void manageOverlayFragments() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("OVERLAY");
        
        SimpleNavbarFragment fragmentToDisplay = null;
        
        // A login overlay takes precedence over the unauthorized one, and is chosen only when the
        // app is restricted.
        if((GBApiUserManager.instance().showRootLoginView()) && (Settings.getGbsettingsIsrestricted()))
        {
            fragmentToDisplay = FragmentFactory.createLoginFragment("none", this, false);
        }

        else if(GBApiUserManager.instance().showUnauthorizedScreen("root")) {
            
            fragmentToDisplay = FragmentFactory.createNotAuthorizedFragmentNavbarFragment("root", false, this);
        }
        
        // An existing overlay is changed only once its own condition no longer holds; it is then
        // replaced by the other due overlay or removed. An overlay of any other type is left
        // alone, and with no overlay present any due one is shown.
        if(currentFragment != null) {
            
            if((currentFragment instanceof UserLoginFragment) && !GBApiUserManager.instance().showRootLoginView()  ) {
                if(fragmentToDisplay != null){
                    showOverlayFragment(fragmentToDisplay);
                } else {
                    removeOverlayFragment(currentFragment);
                }
            } else if((currentFragment instanceof UserNotAuthorizedClassicFragment) && !GBApiUserManager.instance().showUnauthorizedScreen("root"))
            {
                if(fragmentToDisplay != null){
                    showOverlayFragment(fragmentToDisplay);
                } else {
                    removeOverlayFragment(currentFragment);
                }
                
            }
            
        } else {
                
            if(fragmentToDisplay != null){
                showOverlayFragment(fragmentToDisplay);
            }
        }
    }
    
    
    @Override
    public void loginSuccessful()
    {
        manageOverlayFragments();
    }
    
    @Override
    public void onLogoutDone()
    {
        manageOverlayFragments();
    }
    
    public void showOverlayFragment(Fragment fragmentOverlay)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // The "OVERLAY" tag is what manageOverlayFragments later looks up with findFragmentByTag.
        ft.replace(mMainContainer.getId(), fragmentOverlay, "OVERLAY");
        ft.commit();
    }
    
    public void removeOverlayFragment(Fragment fragmentOverlay)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(fragmentOverlay);
        ft.commit();
    }
}
