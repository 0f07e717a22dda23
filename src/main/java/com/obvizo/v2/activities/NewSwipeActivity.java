package com.obvizo.v2.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.slidesmenumanager.SlidingMenu;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.NewSwipeMenuLayout;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Root screen with a left sliding menu listing the root sections. mTargets holds the menu order,
 * and group positions index into it.
 */
public class NewSwipeActivity extends RootActivity {

	// variables used in the activity
	NewSwipeMenuLayout mMenu;
	SlidingMenu mMenuSwipeSliding;
	ArrayList<String> mTargets;

	/**
	 * @category INDEX OF ELEMENTS SELECTED
	 */
	private int selectedIndex = -1;
	private int selectedSubindex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must stay paired with the decrement in onDestroy.
		GBApplication.incrementNavigationDepth();
		// set the content view
		setContentView(R.layout.new_swipe_activity);

		// ##########################  TARGETS SECTION ###################
		if( Settings.getGbsettingsLoginHookuserprofile() && Utils.isStringValid(Settings.getProfileSectionId())) {
			String currentProfileSectionId = Settings.getProfileSectionId();			
			String[] currentTargets = Settings.getGbsettingsRootTargets();
			int size = currentTargets.length;

			mTargets = new ArrayList<String>();
			mTargets.add(currentProfileSectionId);

			for( int i=0; i<size; i++ ) {
				if(!currentProfileSectionId.contentEquals(currentTargets[i])) {
					mTargets.add(currentTargets[i]);
				}
			}
		}
		else {
			// Copied into an ArrayList because Arrays.asList gives a fixed-size list.
			mTargets = new ArrayList<String>(Arrays.asList(Settings.getGbsettingsRootTargets()));
		}

		// ########################## VIEWS ############################
		// Menu		
		mMenu = new NewSwipeMenuLayout(this);
		mContent = (ViewGroup)findViewById(R.id.swipe_menu_activity_background);
		ImageView background = (ImageView)findViewById(R.id.swipe_menu_activity_content);		

		// Returning true consumes the click, so the list never expands or collapses on its own. At
		// most one group is open at a time.
		mMenu.initUI(this, mTargets.toArray(new String[mTargets.size()]), new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, final View v,
					int groupPosition, long id) {


				if (parent.isGroupExpanded(groupPosition)) {
					// Si le target est un groupe ouvert : fermer le groupe
					parent.collapseGroup(groupPosition);


				} else if (mMenu.getSwipeMenuAdapter().getChildrenCount(groupPosition) != 0) {
					// Si le target est un groupe fermé dont le nombre d'elements est 
					// supérieur à zéro --> Ouvrir ce groupe, fermer les autres groupes
					// ouverts
					mMenu.closeAllGroups();

					parent.expandGroup(groupPosition);

				} else {

					// Si le target pointe vers un section simple / groupe vide : 
					// Fermer tous les groupes ouverts et afficher la section

					mMenu.closeAllGroups();

					// Mettre tous les sous-Tag à -1
					setSelectedSubindex(-1);
					// Assumes menu group positions match the order of mTargets.
					switchMenuEntry(mTargets.get(groupPosition));
				}
				return true;
			}

		});


		//############################## Menu Swipe #################################
		int deviceWidth = getResources().getDisplayMetrics().widthPixels;

		mMenuSwipeSliding = new SlidingMenu(this);
		mMenuSwipeSliding.setMode(SlidingMenu.LEFT);
		mMenuSwipeSliding.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mMenuSwipeSliding.setShadowWidthRes(R.dimen.swipe_menu_shadow_width);
		mMenuSwipeSliding.setShadowDrawable(R.drawable.little_swipe_border_gradient);
		// The menu covers 80% of the width: 864 px on a 1080 px screen.
		mMenuSwipeSliding.setBehindWidth((int)(Math.round(deviceWidth*0.8)));
		mMenuSwipeSliding.setFadeDegree(0.35f);
		mMenuSwipeSliding.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		mMenuSwipeSliding.setBehindScrollScale(0.25f);
		mMenuSwipeSliding.setMenu(mMenu);

		// ###################### BACKGROUND ###########################
		String backgroundImageUrl = null;
		backgroundImageUrl = Settings.getGbsettingsRootMenuBackgroundimageImageUrl();
		if( backgroundImageUrl != null ) {
			background.setImageDrawable(DataManager.instance().getSettingsDrawable(backgroundImageUrl));
		}
		else {
			background.setBackgroundColor(Settings.getGbsettingsRootMenuBackgroundcolor());
		}

		// ################## INTIT ###############################
		// On ouvre la première section accessible dans le cas où le push n'est pas spécifique à une section
		String sectionIdToInit = null;
		String sectionIdToSwitchAfter = null;
		sectionIdToInit = getIntent().getStringExtra("sectionId");
		// Without a requested section, the first regular section is opened, and categories are
		// expanded with their first subsection selected.
		if(sectionIdToInit == null) {
			sectionIdToInit = getFirstNotClickToOrProfileSectionId(mTargets);
			switchMenuEntryInit(sectionIdToInit);
		}
		else {
			// A requested click-to or profile section is opened only after a regular section has
			// been loaded beneath it.
			if(	Settings.getGbsettingsSectionsType(sectionIdToInit) == SettingsConstants.ModuleType.CLICKTO ||
					( Settings.getGbsettingsSectionsType(sectionIdToInit) == SettingsConstants.ModuleType.PROFILE 
					&& Settings.getGbsettingsLoginHookuserprofile() ) ) {
				sectionIdToSwitchAfter = sectionIdToInit;
				sectionIdToInit = getFirstNotClickToOrProfileSectionId(mTargets);
			}
		}

		switchMenuEntry(sectionIdToInit);
		if(sectionIdToSwitchAfter!= null) {
			switchMenuEntry(sectionIdToSwitchAfter);
		}
	}

	@Override
	public void onDestroy() {
		GBApplication.decrementNavigationDepth();
		super.onDestroy();
	}

	/**
	 * Returns null for an empty list. It skips click-to sections, and profile sections when the
	 * hook is on. Index 0 is tested twice, and if every target is skipped the last one is
	 * returned. For [c1, c2, s] it returns s.
	 */
	private String getFirstNotClickToOrProfileSectionId(ArrayList<String> targets) {
		String ret = null;
		if(targets.size() > 0) {
			String sectionToGetId = targets.get(0);
			int i = 0;
			while((Settings.getGbsettingsSectionsType(sectionToGetId) == SettingsConstants.ModuleType.CLICKTO
					|| (Settings.getGbsettingsLoginHookuserprofile()
					&& Settings.getGbsettingsSectionsType(sectionToGetId) == SettingsConstants.ModuleType.PROFILE)) 
					&& i<targets.size()) {
				sectionToGetId = targets.get(i);
				i++;
			}
			ret = sectionToGetId;
		}

		return ret;
	}

	public void toggleMenu() {
		mMenuSwipeSliding.toggle();
	}

	@Override
	public void switchMenuEntry(String sectionId) {
		super.switchMenuEntry(sectionId);
		// Click-to entries leave the highlighted menu item on the previous section. indexOf gives
		// -1 for an id not in the menu.
		if( Settings.getGbsettingsSectionsType(sectionId) != SettingsConstants.ModuleType.CLICKTO ) {
			setSelectedIndex(mTargets.indexOf(sectionId));
		}
		mMenuSwipeSliding.showContent();
	}

	@Override
	public void switchSwipeCategorieEntry(String sectionId, int subsection_index) {
		super.switchSwipeCategorieEntry(sectionId, subsection_index);
		mMenuSwipeSliding.showContent();
	}

	/**
	 * Calls the base switch directly so the selection is set by InitSelectedStates instead of
	 * setSelectedIndex.
	 */
	private void switchMenuEntryInit(String sectionId) {
		super.switchMenuEntry(sectionId);
		mMenuSwipeSliding.showContent();
		InitSelectedStates(mTargets.indexOf(sectionId));
	}

	public void setSwipeAnimationListener(NewSwipeMenuLayout.NewSwipeAnimationListener swipeAnimationListener) {
		mMenu.setSwipeAnimationListener(swipeAnimationListener);
	}

	/**
	 * Obtenir l'index courant sélectionné dans le menu
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Initialisation du Index sélectionné et déplier si nécessaire.
	 */
	public void InitSelectedStates(int index) {
		selectedIndex = index;
		// expand the menu if it is a category
		if (mMenu.getSwipeMenuAdapter().getChildrenCount(index) != 0) {
			mMenu.getSwipeMenuExpandableListView().expandGroup(index);
			setSelectedSubindex(0);
		}
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
		// update the menu title list to display the new item as selected
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}

	/**
	 * Sélectionner une sous-catégorie
	 */
	public void setSelectedSubindex(int position) {
		selectedSubindex = position;
		// update the menu title list to display the new item as selected
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}

	/**
	 * Obtenir l'index de la sous-catégorie sélectionnée
	 */
	public int getSelectedSubindex() {
		return selectedSubindex;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void updateSectionsList() {
		mMenu.getSwipeMenuAdapter().notifyDataSetChanged();
	}

	@Override
	public void loginSuccessful() {
		super.loginSuccessful();
		// Login can change which sections the menu shows, so the list is redrawn.
		updateSectionsList();
	}
}
