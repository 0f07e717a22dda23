package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.ViewGroup;

import com.geonews.tv.R;

/**
 * One section full screen, opened from a home (goToSection, the from-scratch and slideshow
 * homes) with the "sectionId" extra. Back returns to the home.
 */
public class HomeRootActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_root_activity);
		mContent = (ViewGroup) findViewById(R.id.home_root_content);
		switchMenuEntry(getIntent().getStringExtra("sectionId"));
	}

	@Override
	protected boolean sectionsHaveBackButton() {
		return true;
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
