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
import com.obvizo.v2.utils.GBLog;

/**
 * Base of the screens that host sections. The subclass sets its layout after super.onCreate and
 * assigns mContent, the container (with an id) where the section's fragment is shown. Sub-screens
 * are pushed on the back stack over it. Like HomeBaseActivity it counts itself as a started screen,
 * runs the stats session, shows the start interstitial and the login / not-authorised overlay
 * (over the whole window, tagged "OVERLAY").
 */
public abstract class RootActivity extends FragmentActivity implements GBUserApiLoginListener, NotAuthorizedLogoutListener {

	private static final String TAG = RootActivity.class.getSimpleName();

	/** The container of the current section's fragment. */
	protected ViewGroup mContent;

	/** The section (and subsection, -1 for none) shown in mContent. */
	private String mShownSectionId;
	private int mShownSubsectionIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Opens a root section: a click-to section runs its action and keeps the content; any other
	 * section replaces the content (and drops the sub-screens pushed over it).
	 */
	public void switchMenuEntry(String sectionId) {
		if (sectionId == null) {
			return;
		}
		if (Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
			GBLinksManager.instance().manageClickToCallLink(this, sectionId);
			return;
		}
		showSection(sectionId, -1);
	}

	/** Opens one subsection of a section. */
	public void switchSwipeCategorieEntry(String sectionId, int subsectionIndex) {
		if (sectionId != null) {
			showSection(sectionId, subsectionIndex);
		}
	}

	private void showSection(String sectionId, int subsectionIndex) {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// The section already shown is not built again.
		if (sectionId.equals(mShownSectionId) && subsectionIndex == mShownSubsectionIndex) {
			return;
		}
		mShownSectionId = sectionId;
		mShownSubsectionIndex = subsectionIndex;
		SimpleNavbarFragment fragment = FragmentFactory.createFragment(sectionId, subsectionIndex);
		if (fragment == null) {
			// A section whose screen the app lacks gets its bare navbar (title, menu or back button).
			GBLog.w(TAG, "no screen for section " + sectionId);
			fragment = new SimpleNavbarFragment(sectionId, subsectionIndex);
		}
		fragment.showBackButton(sectionsHaveBackButton());
		fm.beginTransaction().replace(mContent.getId(), fragment).commit();
	}

	/** Whether a section's navbar offers a back button (closing this screen) instead of the menu button. */
	protected boolean sectionsHaveBackButton() {
		return false;
	}

	/** Shows a sub-screen of the section over the content; back returns to the previous one. */
	public void pushFragment(String sectionId, Fragment fragment, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
		ft.replace(mContent.getId(), fragment);
		ft.addToBackStack(sectionId);
		ft.commit();
	}

	@Override
	protected void onStart() {
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
			long backgroundTime = StatsManager.getInstance().getTimeInBackground();
			// First start, or back after more than 10 s in background.
			if (backgroundTime == 0 || System.currentTimeMillis() - backgroundTime > 10000) {
				startActivity(new Intent(this, AdInterstitialActivity.class));
				overridePendingTransition(R.anim.stay_animation, R.anim.stay_animation);
			}
		}
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	protected void onStop() {
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (FacebookSharer.hasValidCredentials()) {
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		}
		manageOverlayFragments();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** The same rule as HomeBaseActivity.manageOverlayFragments, over the whole window. */
	public void manageOverlayFragments() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment current = fm.findFragmentByTag("OVERLAY");
		SimpleNavbarFragment wanted = null;
		if (GBApiUserManager.instance().showRootLoginView() && Settings.getGbsettingsIsrestricted()) {
			wanted = FragmentFactory.createLoginFragment("none", this, false);
		} else if (GBApiUserManager.instance().showUnauthorizedScreen("root")) {
			wanted = FragmentFactory.createNotAuthorizedFragmentNavbarFragment("root", false, this);
		}
		boolean currentEnded = current == null
				|| (current instanceof UserLoginFragment && !GBApiUserManager.instance().showRootLoginView())
				|| (current instanceof UserNotAuthorizedClassicFragment && !GBApiUserManager.instance().showUnauthorizedScreen("root"));
		if (!currentEnded) {
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		if (wanted != null) {
			ft.replace(android.R.id.content, wanted, "OVERLAY");
		} else if (current != null) {
			ft.remove(current);
		}
		ft.commit();
	}

	@Override
	public void loginSuccessful() {
		manageOverlayFragments();
	}

	@Override
	public void onLogoutDone() {
		manageOverlayFragments();
	}
}
