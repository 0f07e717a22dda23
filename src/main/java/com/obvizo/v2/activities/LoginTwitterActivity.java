/*
 * Runs a two-step OAuth exchange with the scribe service that TwitterSharer provides. A background
 * task fetches a request token, then the WebView shows the authorize page for that token. The
 * callback URL starts a second task that turns its verifier into an access token. The request
 * token is state shared by both tasks, so the WebView opens only after the first task succeeds.
 * onStart and onStop keep the app-wide started-screen counter and the stats session in step, as
 * the other screens do.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;

import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

/**
 * Twitter OAuth login through scribe, like LoginLinkedinActivity: gets a request token, shows the
 * authorize page in a WebView, catches the callback URL, trades its verifier for the access token,
 * stores it on TwitterSharer and finishes. Any failure shows an error dialog whose OK finishes.
 */
public class LoginTwitterActivity extends Activity {

	private static final String TAG = LoginTwitterActivity.class.getSimpleName();

	private OAuthService mService;
	private Token mReqToken;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mService = TwitterSharer.getInstance().getTwitterService();
		new RequestTokenAsyncTask().execute();
	}

	@Override
	public void onStart() {
		// Counts started screens; onStop decrements it and ends stats tracking when it reaches
		// zero, that is when no screen is visible.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()) {
			StatsManager.getInstance().startTracking();
		}
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop() {
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0) {
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}

	private class RequestTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// A network call, so it runs off the main thread; any RuntimeException becomes
				// false, and onPostExecute then shows the error dialog.
				mReqToken = mService.getRequestToken();
				return true;
			} catch (RuntimeException e) {
				GBLog.w(TAG, "request token failed: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				openWebView();
			} else {
				showErrorAndFinish();
			}
		}
	}

	private void openWebView() {
		WebView webview = new WebView(this);
		webview.setWebViewClient(new CustomWebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only the callback URL is caught, and returning true keeps the WebView from
				// loading it; the login and authorize pages load normally. For a callback ending
				// in "?oauth_token=a&oauth_verifier=b" the task gets "b"; without that parameter
				// it gets null.
				if (url.startsWith(TwitterSharer.getInstance().getCallbackUrlforTwitter())) {
					new AccessTokenAsyncTask().execute(Uri.parse(url).getQueryParameter("oauth_verifier"));
					return true;
				}
				return false;
			}
		});
		setContentView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webview.loadUrl(mService.getAuthorizationUrl(mReqToken));
	}

	private class AccessTokenAsyncTask extends AsyncTask<String, Void, Token> {

		@Override
		protected Token doInBackground(String... authVerifier) {
			try {
				// A callback without a verifier (access denied) throws IllegalArgumentException.
				return mService.getAccessToken(mReqToken, new Verifier(authVerifier[0]));
			} catch (RuntimeException e) {
				GBLog.w(TAG, "access token failed: " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Token accessToken) {
			if (accessToken != null) {
				// The token is stored on TwitterSharer before the screen closes.
				TwitterSharer.getInstance().setTwitterdata(LoginTwitterActivity.this, accessToken);
				finish();
			} else {
				showErrorAndFinish();
			}
		}
	}

	private void showErrorAndFinish() {
		AlertDialog.Builder ad = new AlertDialog.Builder(this);
		ad.setTitle(Languages.getErrorTitle());
		// Not cancelable, so OK is the only way out and it always finishes the activity.
		ad.setCancelable(false);
		ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		ad.show();
	}
}
