/*
 * Builds a small HTML page that embeds the Disqus thread script, with the forum shortname, item
 * URL and title set as JavaScript variables. It loads that page into a WebView created in code and
 * placed under the navbar. startActivity and finish pair the slide-in and slide-out animations.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.geonews.tv.R;
import com.obvizo.v2.utils.CustomWebChromeClient;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.views.CommonNavbarButton;

import org.json.JSONObject;

/** The Disqus thread of an item (the forum's shortname and the item URL) in a WebView. */
public class DisqusCommentsActivity extends GBNavbarActivity {

	public static void startActivity(Activity from, String sectionId, String disqusShortname, String itemUrl, String title) {
		from.startActivity(new Intent(from, DisqusCommentsActivity.class).putExtra("sectionId", sectionId)
				.putExtra("shortname", disqusShortname).putExtra("url", itemUrl).putExtra("title", title));
		from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String shortname = getIntent().getStringExtra("shortname");
		// JSONObject.quote turns each extra into a quoted, escaped JavaScript string literal, so a
		// quote in the title cannot end the string early.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/></head><body>"
				+ "<div id=\"disqus_thread\"></div><script type=\"text/javascript\">"
				+ "var disqus_shortname = " + JSONObject.quote(shortname) + ";"
				+ "var disqus_url = " + JSONObject.quote(getIntent().getStringExtra("url")) + ";"
				+ "var disqus_title = " + JSONObject.quote(getIntent().getStringExtra("title")) + ";"
				+ "var s = document.createElement('script'); s.async = true;"
				+ "s.src = 'https://' + disqus_shortname + '.disqus.com/embed.js'; document.body.appendChild(s);"
				+ "</script></body></html>";
		// Created in code and added to mContent, since this screen inflates no layout of its own.
		WebView web = new WebView(this);
		// The embed script runs only with JavaScript on.
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setDomStorageEnabled(true);
		web.setWebChromeClient(new CustomWebChromeClient());
		web.setWebViewClient(new CustomWebViewClient());
		mContent.addView(web);
		// The item's page as base, so that Disqus sees the site it trusts.
		web.loadDataWithBaseURL(getIntent().getStringExtra("url"), html, "text/html", "UTF-8", null);
	}

	@Override
	public void finish() {
		super.finish();
		// Closes with a downward slide, the reverse of the entry set in startActivity.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
}
