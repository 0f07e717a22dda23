/*
 * Loads the page from the intent into a black WebView filling the window, with JavaScript on and
 * autoplay allowed. When the player asks for full screen, its view is added to the same frame on
 * top of the WebView and removed when it leaves full screen. The WebView follows the activity's
 * pause, resume and destroy, and closing slides the screen out to the right.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.geonews.tv.R;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;

/**
 * The page of the "player_url" extra (an HTML5 video player) full screen; the video's own full
 * screen view shows over it. Back closes it.
 */
public class HTML5VideoFullScreenActivity extends Activity {

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);
		mWebView = new WebView(this);
		mWebView.setBackgroundColor(Color.BLACK);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Lets the page start playback without a tap, so the video can begin as soon as the page
		// loads.
		mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		mWebView.setWebViewClient(new CustomWebViewClient());
		mWebView.setWebChromeClient(new CustomWebChromeClient() {
			private View mCustomView;

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
				// Kept so that onHideCustomView removes this same view; added after the WebView,
				// it draws over it.
				mCustomView = view;
				frame.addView(view);
			}

			@Override
			public void onHideCustomView() {
				frame.removeView(mCustomView);
				mCustomView = null;
			}
		});
		frame.addView(mWebView);
		setContentView(frame);
		mWebView.loadUrl(getIntent().getStringExtra("player_url"));
	}

	@Override
	protected void onPause() {
		mWebView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Frees the WebView before the activity goes, since nothing else holds it.
		mWebView.destroy();
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
