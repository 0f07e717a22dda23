// Stand-in for the Facebook SDK 3 (com.facebook.AppEventsLogger): app events are only logged, nothing is sent
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
		Log.i("FacebookSDK.AppEvents", "activateApp " + applicationId + " (" + context.getPackageName() + ")");
	}
}
