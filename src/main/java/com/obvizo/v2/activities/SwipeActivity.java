/*
 * Builds the legacy root screen. A SwipeMenu lists the root targets behind the content view, and a
 * SwipeLayout slides the content aside to show the menu. onCreate opens a start section. The two
 * switch methods let RootActivity change the content first, then mark the entry in the menu by its
 * index in mTargets, then close the menu. mTargets keeps the order of the targets given to the
 * menu, so its indexes are the menu's indexes.
 */
package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.ModuleType;
import com.obvizo.v2.views.SwipeLayout;
import com.obvizo.v2.views.SwipeMenu;

import java.util.Arrays;
import java.util.List;

/**
 * The legacy root: a SwipeMenu of the root targets behind the content, which SwipeLayout slides
 * aside (toggleMenu). A menu entry or subsection opens the section and closes the menu.
 */
public class SwipeActivity extends RootActivity {

	private SwipeMenu mMenu;
	private SwipeLayout mSwipeLayout;
	private List<String> mTargets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] targets = Settings.getGbsettingsRootTargets();
		mTargets = Arrays.asList(targets);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// A setting of -1 means no width is set, and the menu takes 80% of the screen: on a
		// 1080-pixel screen, round(864.0) = 864 pixels.
		int menuWidth = Settings.getGbsettingsRootMenuWidth() != -1 ? Settings.getGbsettingsRootMenuWidth() : Math.round(screenWidth * 0.8f);

		mMenu = new SwipeMenu(this);
		mMenu.setLayoutParams(new RelativeLayout.LayoutParams(menuWidth, RelativeLayout.LayoutParams.MATCH_PARENT));
		mMenu.initUI(this, targets);

		View content = getLayoutInflater().inflate(R.layout.swipe_activity_content, null);
		content.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth + getResources().getDimensionPixelSize(R.dimen.swipe_menu_shadow_width), RelativeLayout.LayoutParams.MATCH_PARENT));
		mContent = (ViewGroup) content.findViewById(R.id.swipe_activity_content);
		mContent.setBackgroundColor(Settings.getGbsettingsBackgroundcolor());

		mSwipeLayout = new SwipeLayout(this, this, mMenu, content, menuWidth);
		setContentView(mSwipeLayout);

		// The "sectionId" extra (a notification), else the first section that is not a click-to.
		String sectionId = getIntent().getStringExtra("sectionId");
		String first = null;
		for (String target : targets) {
			if (Settings.getGbsettingsSectionsType(target) != ModuleType.CLICKTO) {
				first = target;
				break;
			}
		}
		// With no extra, or with an extra naming a click-to, the first non-click-to target opens
		// and is marked in the menu. If every target is a click-to, first stays null, the base
		// switch gets null and no entry is marked.
		if (sectionId == null || Settings.getGbsettingsSectionsType(sectionId) == ModuleType.CLICKTO) {
			super.switchMenuEntry(first);
			if (first != null) {
				mMenu.InitSelectedStates(mTargets.indexOf(first));
			}
		}
		// A click-to extra is still switched to after the first section has opened, but
		// switchMenuEntry leaves its menu entry unmarked.
		if (sectionId != null) {
			switchMenuEntry(sectionId);
		}
	}

	/** Opens or closes the menu. */
	public void toggleMenu() {
		mSwipeLayout.animateToggle();
	}

	@Override
	public void switchMenuEntry(String sectionId) {
		super.switchMenuEntry(sectionId);
		// Click-to entries are never marked, so the menu keeps the highlight of the section still
		// on screen.
		if (Settings.getGbsettingsSectionsType(sectionId) != ModuleType.CLICKTO) {
			mMenu.setSelectedIndex(mTargets.indexOf(sectionId));
		}
		mSwipeLayout.closeMenu();
	}

	@Override
	public void switchSwipeCategorieEntry(String sectionId, int subsectionIndex) {
		super.switchSwipeCategorieEntry(sectionId, subsectionIndex);
		mMenu.setSelectedIndex(mTargets.indexOf(sectionId));
		mMenu.setSelectedSubindex(subsectionIndex);
		mSwipeLayout.closeMenu();
	}
}
