package com.obvizo.v2.utils;

import android.webkit.WebChromeClient;

/**
 * The app's base WebChromeClient, set on the detail WebViews so that JavaScript dialogs,
 * progress and the like get the WebChromeClient defaults.
 */
public class CustomWebChromeClient extends WebChromeClient {

	public CustomWebChromeClient() {
		super();
	}
}
