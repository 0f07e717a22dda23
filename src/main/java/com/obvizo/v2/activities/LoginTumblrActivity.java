/*
 * Runs Tumblr's OAuth login through the scribe library, inside a WebView owned by this activity. A
 * request token is taken from TumblrSharer if one is held; otherwise RequestTokenAsyncTask fetches
 * one. The authorization page is then loaded, the callback URL is intercepted to read
 * oauth_verifier, and AccessTokenAsyncTask exchanges the verifier for an access token. That token
 * is saved with the service and the request token in TumblrSharer. A failure in either task shows
 * an error dialog that closes the activity.
 */
package com.obvizo.v2.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TumblrApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LoginTumblrActivity extends Activity {

	private final static String TAG = LoginTumblrActivity.class.getSimpleName();

	/**
	 * Built by buildService and used both for the authorization URL and for the access-token
	 * exchange.
	 */
	private OAuthService mService;
	private Token mReqToken;
	/**
	 * Written on the background thread and read in onPostExecute once the exchange has succeeded.
	 */
	private Token mAccessToken;
	private Context mContext;

	private RequestTokenAsyncTask mRequestTokenAsynTask;
	private AccessTokenAsyncTask mAccessTokenAsyncTask;
	private TumblrSharer mTumblrSharer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext =this;
		mTumblrSharer = TumblrSharer.getInstance();
		// A request token already held by TumblrSharer skips the request-token call and goes
		// straight to the authorize page, with the service built here.
		mReqToken =mTumblrSharer.getTumblrRequestToken();
		if(mReqToken != null){
			mService = buildService();
			openWebView();
		}else{
			try {
				mRequestTokenAsynTask = new RequestTokenAsyncTask();
				mRequestTokenAsynTask.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void onStart(){
		// The app-wide counter counts started activities; onStop decrements it and stops stats
		// tracking once it reaches zero.
		GBApplication.incrementCounter();
		if(!StatsManager.getInstance().getIfStatManagerIsTracking()){
			StatsManager.getInstance().startTracking() ;
		}
		StatsManager.getInstance().startTrackingExternStats(this);
		super.onStart();
	}

	@Override
	public void onStop(){
		GBApplication.decrementCounter();
		if(GBApplication.getCounterStateForBackground()==0){
			StatsManager.getInstance().stopTracking();
		}
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}


	@SuppressLint("SetJavaScriptEnabled")
	private void openWebView() {		
		GBLog.i(TAG,"openWebView ");
		// mService must already be set here, either in onCreate or by RequestTokenAsyncTask.
		String url = mService.getAuthorizationUrl(mReqToken);
		try{
			WebView webview = new WebView(this);
			webview.getSettings().setSaveFormData(false);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.setWebViewClient(new CustomWebViewClient() 
			{
				public boolean shouldOverrideUrlLoading(WebView view,
						String url) {
					GBLog.i(TAG,"shouldOverrideUrlLoading ");
					GBLog.i(TAG,url.toString());
					// The callback is matched by substring; returning true keeps the WebView from
					// loading the callback URL and hands it to the token exchange.
					if (url.contains(mTumblrSharer.getCallbackUrlforTumblr())) {
						Uri uri = Uri.parse(url);
						finishLoginForTumblr(uri,mReqToken);
						return true;
					}
					return false;
				}
			});
			setContentView(webview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			webview.requestFocus(View.FOCUS_DOWN);
			webview.loadUrl(url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void finishLoginForTumblr(Uri uri,Token reqToken) {
		// A missing oauth_verifier gives null, which is passed on unchanged to the task.
		String authVerifier = uri.getQueryParameter("oauth_verifier");			
		mAccessTokenAsyncTask = new AccessTokenAsyncTask();
		mAccessTokenAsyncTask.execute(authVerifier);
	}

	private class AccessTokenAsyncTask extends AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... authVerifier) {
			GBLog.i(TAG,"AccessTokenAsyncTask ");
			boolean state = true;
			try {
				// authVerifier[0] is the single value passed to execute by finishLoginForTumblr.
				Verifier v = new Verifier(authVerifier[0]);
				mAccessToken = mService.getAccessToken(mReqToken, v);
			} catch (Exception e) { // also a denied login: no verifier (IllegalArgumentException)
				e.printStackTrace();
				state = false;
			}
			return state;
		}

		protected void onPostExecute(Boolean result) {
			if (result) {
				// The access token, the service and the request token are stored together, so
				// later sharing code receives all three at once.
				mTumblrSharer.setTumblrdata(mAccessToken,mService,mReqToken);
				LoginTumblrActivity.this.finish();
			} else {
				AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setTitle(Languages.getErrorTitle());
				ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						// After an error the activity closes once the user has seen the dialog.
						LoginTumblrActivity.this.finish();
					}
				});
				
				ad.show();
			}
		}
	}

	private OAuthService buildService() {
		// The callback set here is the same URL that shouldOverrideUrlLoading looks for, which
		// lets the WebView catch the redirect.
		return new ServiceBuilder().provider(TumblrApi.class).apiKey(mTumblrSharer.getTumblrConsumerKey()).apiSecret(mTumblrSharer.getTumblrConsumerSecret()).callback(mTumblrSharer.getCallbackUrlforTumblr()).build();
	}

	private class RequestTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {
		protected Boolean doInBackground(Void... params) {
			GBLog.i(TAG,"RequestTokenAsyncTask ");
			boolean state = true;
			try {
				// Without a held token the service is built here, and openWebView and
				// AccessTokenAsyncTask both use mService, so this task must finish before either runs.
				mService = buildService();
				mReqToken = mService.getRequestToken();
			} catch (OAuthException e) {
				e.printStackTrace();
				state = false;
			}
			return state;
		}

		protected void onPostExecute(Boolean result) {				
			if (result) {
				// openWebView runs here on the UI thread, because it creates and attaches the
				// WebView.
				openWebView();
			} else {
				AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
				ad.setTitle(Languages.getErrorTitle());
				ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int arg1) {
						dialog.dismiss();
						LoginTumblrActivity.this.finish();
					}
				});
				ad.show();

			}
		}
	}
}
