package com.obvizo.v2.activities;

import android.os.Bundle;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.nodes.NodeListScratch;

/**
 * The from-scratch home: the HTML page of the first root target whose template is
 * node_list_scratch (else of the first target), shown through NodeListScratch, whose links open
 * the sections (HomeRootActivity). The overlays of HomeBaseActivity go over it.
 */
public class FromScratchHomeActivity extends HomeBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Its own container, so that the overlay (put into the root container) leaves the page.
		getLayoutInflater().inflate(R.layout.from_scratch_home_activity, mMainContainer, true);
		String[] targets = Settings.getGbsettingsRootTargets();
		String homeId = targets.length > 0 ? targets[0] : null;
		for (String target : targets) {
			if ("node_list_scratch".equals(Settings.getGbsettingsSectionsTemplateString(target))) {
				homeId = target;
				break;
			}
		}
		if (savedInstanceState == null && homeId != null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.from_scratch_home_content, new NodeListScratch(homeId)).commit();
		}

		String notificationIdToGo = getIntent().getStringExtra("sectionId");
		if (notificationIdToGo != null) {
			goToSection(notificationIdToGo);
		}
	}
}
