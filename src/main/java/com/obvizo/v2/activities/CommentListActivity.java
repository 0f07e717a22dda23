/*
 * Loads an item's comments on a background thread, parses them into maps and shows them in a list,
 * or a message when none came or the load failed. A post bar appears only when a post URL was
 * passed. Sending a comment posts a form on another thread and reports the outcome with a toast
 * back on the UI thread. startActivity and finish pair their slide animations.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.geonews.tv.R;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;
import com.obvizo.v2.views.CommonNavbarButton;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The comments of an item, from its comments URL: {"items": [{"author", "date", "content"}...]}.
 * With a post URL the user can send one (form fields "item_id" and "content").
 */
public class CommentListActivity extends GBNavbarActivity {

	private static final String TAG = CommentListActivity.class.getSimpleName();
	/**
	 * The order of the keys matches the three view ids at the adapter, so each value lands in its
	 * own view.
	 */
	private static final String[] KEYS = { "author", "date", "content" };

	private ListView mList;
	private TextView mEmpty;

	public static void startActivity(Activity from, String sectionId, String commentsUrl, String commentsPostUrl, String itemId, String title) {
		from.startActivity(new Intent(from, CommentListActivity.class).putExtra("sectionId", sectionId).putExtra("commentsUrl", commentsUrl)
				.putExtra("commentsPostUrl", commentsPostUrl).putExtra("itemId", itemId).putExtra("title", title));
		from.overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getLayoutInflater().inflate(R.layout.comment_list_activity, mContent, true);
		mNavBar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Intent intent = getIntent();
		((TextView) findViewById(R.id.comment_list_title)).setText(intent.getStringExtra("title"));
		mList = (ListView) findViewById(R.id.comment_list);
		mEmpty = (TextView) findViewById(R.id.comment_list_empty);
		// Runs off the UI thread; the list stays unset until the result is posted back.
		load(intent.getStringExtra("commentsUrl"));

		final String postUrl = intent.getStringExtra("commentsPostUrl");
		// With no valid post URL the bar stays hidden and comments can only be read.
		if (Utils.isStringValid(postUrl)) {
			findViewById(R.id.comment_post_bar).setVisibility(View.VISIBLE);
			findViewById(R.id.comment_post_send).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EditText text = (EditText) findViewById(R.id.comment_post_text);
					// Blank or whitespace-only text sends nothing.
					if (text.getText().toString().trim().length() > 0) {
						post(postUrl, intent.getStringExtra("itemId"), text);
					}
				}
			});
		}
	}

	private void load(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<Map<String, String>> comments = new ArrayList<Map<String, String>>();
				boolean loaded = false;
				try {
					// Any failure (network, missing "items", bad JSON) leaves loaded false, but
					// comments parsed before the failure are kept and shown.
					JSONArray items = new JSONObject(HttpClient2.instance().get(url).getText()).getJSONArray("items");
					for (int i = 0; i < items.length(); i++) {
						JSONObject item = items.getJSONObject(i);
						Map<String, String> comment = new HashMap<String, String>();
						comment.put("author", item.optString("author"));
						// The date is formatted by GBItem from the same JSON object.
						comment.put("date", new GBItem(item).getPostedOnString());
						comment.put("content", item.optString("content"));
						comments.add(comment);
					}
					loaded = true;
				} catch (Exception e) {
					GBLog.w(TAG, "comments not loaded from " + url + ": " + e);
				}
				final boolean ok = loaded;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mList.setAdapter(new SimpleAdapter(CommentListActivity.this, comments, R.layout.comment_list_cell, KEYS,
								new int[] { R.id.comment_author, R.id.comment_date, R.id.comment_content }));
						// The message tells an empty thread apart from a failed load and is shown
						// only when the list has no rows.
						mEmpty.setText(ok ? R.string.comments_none : R.string.comments_not_loaded);
						mEmpty.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
						mList.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
					}
				});
			}
		}).start();
	}

	private void post(final String url, final String itemId, final EditText text) {
		// Read on the UI thread before the worker starts, since the view must not be touched from
		// the worker.
		final String content = text.getText().toString();
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean sent = false;
				try {
					HttpResult result = HttpClient2.instance().post(url, new UrlEncodedFormEntity(Arrays.asList(
							new BasicNameValuePair("item_id", itemId), new BasicNameValuePair("content", content)), "UTF-8"));
					// Only a 2XX status counts as sent.
					sent = result.is2XX();
				} catch (Exception e) {
					GBLog.w(TAG, "comment not sent: " + e);
				}
				final boolean ok = sent;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (ok) {
							// The text is cleared only on success, so a failed comment stays in
							// the box to be sent again.
							text.setText("");
						}
						Toast.makeText(CommentListActivity.this, ok ? R.string.comments_sent : R.string.comments_not_sent, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	@Override
	public void finish() {
		super.finish();
		// Slides down on closing, the reverse of the entry animation set in startActivity.
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}
}
