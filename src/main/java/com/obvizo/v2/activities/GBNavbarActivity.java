/*
 * Base activity that lays out a navbar, a section background and a content container for the
 * section named by the "sectionId" extra; subclasses can use the protected fields once
 * super.onCreate has returned.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.views.CommonNavbar;

public class GBNavbarActivity extends Activity
{
	protected CommonNavbar	mNavBar;
	protected ViewGroup		mContent;
	protected String mSectionId;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gb_navbar_activity_base);
		
		// The intent must carry extras, because getExtras() returns null when it has none.
		mSectionId = getIntent().getExtras().getString("sectionId");

		mNavBar = ((CommonNavbar) findViewById(R.id.navbar));

		// The navbar is set up from the same section id that selects the background image and
		// colour below.
		mNavBar.initUI(mSectionId, -1);
		
		ImageView background = (ImageView) findViewById(R.id.main_background);
		
		//get the drawable
		Drawable backgroundDrawable = DataManager.getDefaultDrawable(Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId));

		background.setImageDrawable(backgroundDrawable);

		mContent = (ViewGroup) findViewById(R.id.main_content);
	}

}
