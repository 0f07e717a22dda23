package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.geonews.tv.R;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

/**
 * In-app browser: shows the page of the "url" extra under a navbar whose back button closes it.
 * Web links stay in the browser; other schemes (mailto:, tel:, market:...) go to the app that
 * handles them.
 */
public class CustomBrowserActivity extends Activity {

	private static final String SECTION_ID = "none";

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.custom_browser_activity);

		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(SECTION_ID, -1);
		navbar.addLeftButton(CommonNavbarButton.createBackButton(this, SECTION_ID), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.custom_browser_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("http:") || url.startsWith("https:")) {
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// nothing handles it: stay on the page
				}
				return true;
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
