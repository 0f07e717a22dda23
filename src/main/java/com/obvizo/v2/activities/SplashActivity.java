package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;

/**
 * The launcher: opens the root screen named by the settings' root template ("swipe" ->
 * NewSwipeActivity, "minigrid" -> MiniGridHomeActivity, "legacy" -> SwipeActivity, "fromscratch"
 * -> FromScratchHomeActivity; anything else -> NewSwipeActivity), hands on a "sectionId" extra
 * (set by a notification) and finishes. It is not counted as a started screen of the app.
 */
public class SplashActivity extends Activity {

	private static final String TAG = SplashActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent root = new Intent(this, rootActivity(Settings.getGbsettingsRootTemplate()));
		String sectionId = getIntent().getStringExtra("sectionId");
		if (sectionId != null) {
			root.putExtra("sectionId", sectionId);
		}
		GBLog.i(TAG, "root " + root.getComponent().getClassName());
		startActivity(root);
		finish();
	}

	private static Class<? extends Activity> rootActivity(String template) {
		if ("minigrid".equals(template)) return MiniGridHomeActivity.class;
		if ("legacy".equals(template)) return SwipeActivity.class;
		if ("fromscratch".equals(template)) return FromScratchHomeActivity.class;
		return NewSwipeActivity.class;
	}
}
