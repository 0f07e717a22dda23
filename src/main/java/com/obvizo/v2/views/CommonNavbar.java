/*
 * The bar on top of a section or detail screen: the section's title between left and right
 * buttons, over the navbar background of the section's settings (its image, else its colour; none
 * with the TRANSPARENT effect). Screens with the HIDE effect move getContainer() and
 * getBackgroundImage() themselves while scrolling, then call checkNavBarLayout and
 * setAspectScaleAnim.
 */
package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;

public class CommonNavbar extends RelativeLayout {

	/** The section's navbar effect, set by initUI and setNavbarEffect. */
	public NavbarEffect mNavbarEffect = NavbarEffect.NONE;

	private ImageView mBackground;
	private ViewGroup mContainer;
	private LinearLayout mLeftButtons;
	private LinearLayout mRightButtons;
	private TextView mTitle;
	private ViewGroup mToolbarHolder;

	public CommonNavbar(Context context) {
		super(context);
		init(context);
	}

	public CommonNavbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommonNavbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.common_navbar, this, true);
		mBackground = (ImageView) findViewById(R.id.navbar_background);
		mContainer = (ViewGroup) findViewById(R.id.navbar_container);
		mLeftButtons = (LinearLayout) findViewById(R.id.navbar_left_buttons);
		mRightButtons = (LinearLayout) findViewById(R.id.navbar_right_buttons);
		mTitle = (TextView) findViewById(R.id.navbar_title);
		mToolbarHolder = (ViewGroup) findViewById(R.id.navbar_toolbar);
	}

	/**
	 * Shows the section's title and navbar background. subsectionIndex is the subsection the
	 * screen shows (-1: the section itself); the title stays the section's.
	 */
	public void initUI(String sectionId, int subsectionIndex) {
		mTitle.setText(Settings.getGbsettingsSectionsTitle(sectionId));
		int color = Settings.getGbsettingsNavbarButtoniconcolor();
		mTitle.setTextColor(color != 0 ? color : Color.WHITE);
		mTitle.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(sectionId)));
		setNavbarEffect(Settings.getGbsettingsSectionsNavbarEffect(sectionId), sectionId);
	}

	/** Applies an effect: TRANSPARENT drops the background, the others show the section's. */
	public void setNavbarEffect(NavbarEffect effect, String sectionId) {
		mNavbarEffect = effect != null ? effect : NavbarEffect.NONE;
		if (mNavbarEffect == NavbarEffect.TRANSPARENT)
			mBackground.setImageDrawable(null);
		else
			mBackground.setImageDrawable(DataManager.getDefaultDrawable(
					Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId),
					Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId)));
	}

	/** Adds a button after the left ones; listener gets its clicks. */
	public void addLeftButton(CommonNavbarButton button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
		mLeftButtons.addView(button);
	}

	/** Adds a button after the right ones; listener gets its clicks. */
	public void addRightButton(CommonNavbarButton button, View.OnClickListener listener) {
		button.setOnClickListener(listener);
		mRightButtons.addView(button);
	}

	/**
	 * Adds a toolbar: with showTitle the title stays, else it is hidden; toolbarOnRight puts the
	 * toolbar after the right buttons, else in the middle. Build the toolbar (its initUI) first.
	 */
	public void addToolbar(AbstractToolbar toolbar, boolean showTitle, boolean toolbarOnRight) {
		mTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
		if (toolbarOnRight)
			mRightButtons.addView(toolbar);
		else
			mToolbarHolder.addView(toolbar);
	}

	/** The title and buttons, for screens that move them while scrolling. */
	public View getContainer() {
		return mContainer;
	}

	/** The background image, for screens that move it while scrolling. */
	public View getBackgroundImage() {
		return mBackground;
	}

	/** After the container was laid out up to bottom: fades it with the part of the navbar left, hides it at 0. */
	public void checkNavBarLayout(int bottom) {
		int height = getResources().getDimensionPixelSize(R.dimen.navbar_height);
		mContainer.setAlpha(Math.max(0f, Math.min(1f, (float) bottom / height)));
		mContainer.setVisibility(bottom > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	/** Squeezes the title and buttons vertically from oldScaleY to newScaleY (1: full height). */
	public void setAspectScaleAnim(float oldScaleY, float newScaleY) {
		ScaleAnimation scale = new ScaleAnimation(1f, 1f, oldScaleY, newScaleY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1f);
		scale.setDuration(0);
		scale.setFillAfter(true);
		mContainer.startAnimation(scale);
	}
}
