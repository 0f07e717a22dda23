package com.obvizo.v2.utils;

import android.webkit.WebViewClient;

/**
 * The app's base WebViewClient. Screens subclass it anonymously and override
 * shouldOverrideUrlLoading / onPageFinished / onLoadResource, calling super where they need the
 * default behaviour.
 */
public class CustomWebViewClient extends WebViewClient {

	public CustomWebViewClient() {
		super();
	}
}
