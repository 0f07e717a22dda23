package com.obvizo.v2.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.NewSwipeActivity;
import com.obvizo.v2.activities.SwipeActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.CategoryTemplate;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * Base of a section's screen: the section's navbar on top of a content view. Subclasses inflate
 * their layout into getContentView(). The content starts under the navbar, except when the
 * section's navbar effect lets it run behind the navbar. The navbar's left button is the menu
 * button when the screen is hosted by NewSwipeActivity or SwipeActivity, or a back button (showBackButton) for a
 * screen pushed over a section. Under the navbar lie mUnderNavbar, the strip behind the navbar
 * and the category bar, and the category widgets (hidden; SimpleNavbarPagerFragment shows the
 * one the section uses). mAdView, at the bottom, is hidden until a subclass puts an ad in it.
 */
public class SimpleNavbarFragment extends Fragment {

	private static final String BUNDLE_SECTION_ID = "sectionId";
	private static final String BUNDLE_SUBSECTION_INDEX = "subsectionIndex";

	protected String mSectionId;
	/** The subsection shown, -1 for the section itself. */
	protected int mSubsectionIndex = -1;

	protected CommonNavbar mNavbar;
	protected NavbarEffect mNavBarEffect = NavbarEffect.NONE;
	protected View mUnderNavbar;
	protected ViewGroup mAdView;

	protected CategoryTemplate mCategoryTemplate = CategoryTemplate.NONE;
	protected ViewGroup mCircleBand;
	protected ViewGroup mCategoryPagerIndicator;
	protected ViewGroup mCategorieDropdown;

	private ViewGroup mContentView;
	private boolean mShowMenuButton = true;
	private boolean mShowBackButton = false;

	public SimpleNavbarFragment() {
	}

	public SimpleNavbarFragment(String pSectionId, int pSubsectionIndex) {
		mSectionId = pSectionId;
		mSubsectionIndex = pSubsectionIndex;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			recoverBundle(savedInstanceState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.simple_navbar_fragment, container, false);

		mContentView = (ViewGroup) v.findViewById(R.id.navbar_fragment_content);
		mNavbar = (CommonNavbar) v.findViewById(R.id.navbar);
		mUnderNavbar = v.findViewById(R.id.under_navbar);
		mAdView = (ViewGroup) v.findViewById(R.id.ad_view);
		mCircleBand = (ViewGroup) v.findViewById(R.id.category_circleband);
		mCategoryPagerIndicator = (ViewGroup) v.findViewById(R.id.category_pager_indicator);
		mCategorieDropdown = (ViewGroup) v.findViewById(R.id.category_dropdown);

		mNavBarEffect = Settings.getGbsettingsSectionsNavbarEffect(mSectionId);
		mCategoryTemplate = Settings.getGbsettingsSectionsCategoriesTemplate(mSectionId);

		ImageView background = (ImageView) v.findViewById(R.id.main_background);
		background.setImageDrawable(DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId),
				Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));

		// With an effect (hidden or transparent navbar) the content runs behind the navbar.
		if (mNavBarEffect == NavbarEffect.NONE) {
			mContentView.setPadding(0, getResources().getDimensionPixelSize(R.dimen.navbar_height), 0, 0);
		}

		mNavbar.initUI(mSectionId, mSubsectionIndex);
		if (mShowBackButton) {
			mNavbar.addLeftButton(CommonNavbarButton.createBackButton(getActivity(), mSectionId), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBack();
				}
			});
		} else if (mShowMenuButton && (getActivity() instanceof NewSwipeActivity || getActivity() instanceof SwipeActivity)) {
			mNavbar.addLeftButton(createMenuButton(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() instanceof SwipeActivity) ((SwipeActivity) getActivity()).toggleMenu();
					else ((NewSwipeActivity) getActivity()).toggleMenu();
				}
			});
		}
		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(BUNDLE_SECTION_ID, mSectionId);
		outState.putInt(BUNDLE_SUBSECTION_INDEX, mSubsectionIndex);
	}

	/** The view subclasses inflate their layout into. */
	public ViewGroup getContentView() {
		return mContentView;
	}

	/** Whether the navbar offers the menu button (when hosted by NewSwipeActivity or SwipeActivity); call before the view is created. */
	public void showMenuButton(boolean show) {
		mShowMenuButton = show;
	}

	/** Whether the navbar offers a back button (instead of the menu button); call before the view is created. */
	public void showBackButton(boolean show) {
		mShowBackButton = show;
	}

	/** Restores the section id and subsection index kept by createOrGetBundle or onSaveInstanceState; b may be null. */
	protected void recoverBundle(Bundle b) {
		if (b != null) {
			mSectionId = b.getString(BUNDLE_SECTION_ID, mSectionId);
			mSubsectionIndex = b.getInt(BUNDLE_SUBSECTION_INDEX, mSubsectionIndex);
		}
	}

	/** The fragment's arguments (a new bundle when it has none) holding the section id and subsection index. */
	protected Bundle createOrGetBundle() {
		Bundle b = getArguments() != null ? getArguments() : new Bundle();
		b.putString(BUNDLE_SECTION_ID, mSectionId);
		b.putInt(BUNDLE_SUBSECTION_INDEX, mSubsectionIndex);
		return b;
	}

	/** The navbar height, plus the section's category bar when it has more than one subsection. */
	static int getHeaderHeight(String sectionId) {
		Resources res = GBApplication.getAppResources();
		int height = res.getDimensionPixelSize(R.dimen.navbar_height);
		if (Settings.getGbsettingsSectionsSubsectionsEnabled(sectionId) && Settings.getGbsettingsSectionsSubsectionsCount(sectionId) > 1) {
			switch (Settings.getGbsettingsSectionsCategoriesTemplate(sectionId)) {
			case CIRCLEBAND:
				height += res.getDimensionPixelSize(R.dimen.circleband_height);
				break;
			case PAGER:
				height += res.getDimensionPixelSize(R.dimen.category_pager_height);
				break;
			case DROPDOWN:
				height += res.getDimensionPixelSize(R.dimen.categorie_dropdown_top_container_height);
				break;
			default:
				break;
			}
		}
		return height;
	}

	/** Back from a pushed screen to the one under it; with nothing under it, the activity closes. */
	private void goBack() {
		FragmentActivity activity = getActivity();
		FragmentManager fm = activity.getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
		} else {
			activity.finish();
		}
	}

	private CommonNavbarButton createMenuButton() {
		int color = UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId),
				Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId));
		CommonNavbarButton button = new CommonNavbarButton(getActivity());
		button.initUI(getActivity(), null, Settings.getGbsettingsNavbarButtoniconcolor(),
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId)), color,
				DataManager.instance().getBitmapFromResources(R.drawable.navbar_menu_icon), CommonNavbarButton.CommonNavbarButtonType.ROUNDED,
				mSectionId, -2, true, false);
		return button;
	}
}
