/*
 * Runs Pocket's two-step OAuth login. On create, InitPocketAsync posts the consumer key and
 * redirect URI to get a request token, stores it in the PocketSharer singleton and opens the
 * authorize page in a browser under request code 102. When a result for that code comes back,
 * CompletePocketAsync posts the key with the stored request token, parses the access token from
 * the reply, stores it in PocketSharer and finishes. The two tasks share state only through
 * PocketSharer, so the second step depends on the token saved by the first.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.PocketSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class LoginPocketActivity extends Activity {
	private final String TAG = LoginPocketActivity.class.getSimpleName();

	private PocketSharer mPocketSharer;
	private ProgressDialog mProgress;

	/**
	 * The redirect URI is a string resource with ":" appended; the same value is sent in the token
	 * request and in the authorize URL, so both steps see one redirect.
	 */
	private static final String POCKET_REDIRECT_URI = GBApplication.getAppResources().getString(R.string.redirect_uri) + ":";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPocketSharer = PocketSharer.getInstance();

		GBLog.important(TAG, POCKET_REDIRECT_URI);
		beginConnectionToPocketAccount();
	}

	@Override
    public void onResume() {
        super.onResume();

		// A new progress dialog is shown on every resume, and onStop dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage(Languages.getConnectingToPocket());
		mProgress.show();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        mProgress.dismiss();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 102 matches the request code passed to startActivityForResult in InitPocketAsync;
		// resultCode is not checked, so any return from the browser moves on to the authorize
		// step.
		if (requestCode == 102) {
			//Callback for the login
			completeConnectionToPocket();
		}
	}

	private void beginConnectionToPocketAccount() {
		new InitPocketAsync().execute();
	}

	private void completeConnectionToPocket() {
		new CompletePocketAsync().execute();
	}

	private class CompletePocketAsync extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("consumer_key", PocketSharer.getInstance().getPocketConsumerKey()));
			nameValuePairs.add(new BasicNameValuePair("code", PocketSharer.getInstance().getRequestToken()));

			try {
				HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				HttpResult result = HttpClient2.instance().post("https://getpocket.com/v3/oauth/authorize", entity);

				if (!result.is2XX()) {
					GBLog.w(TAG, "login to pocket");
					return false;
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(result.getDownloadStream()));
				// Only the first line of the reply is read; a null reply makes the replace below
				// throw, which the catch turns into false.
				String reply = reader.readLine();
				reader.close();
				
				GBLog.d(TAG, "String paragraph_id received");
		        // For a reply "access_token=abc&username=u", the replace gives "abc&username=u"
		        // and the substring up to "&" gives "abc". A reply with no "&" makes indexOf
		        // return -1, so substring throws and the task returns false.
		        String accessToken = reply.replace("access_token=", "");
		        accessToken = accessToken.substring(0, accessToken.indexOf("&"));					
		        mPocketSharer.setAccessToken(accessToken);		        

			} catch (Exception e) {
				GBLog.e(TAG, "error on completing pocket auth ", e);
				return false;
			}
			return true;
		}

		/**
		 * The activity finishes after this step whether or not the token was obtained.
		 */
		public void onPostExecute(Boolean result) {
		    finish();
		}
	}

	private class InitPocketAsync extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("consumer_key", mPocketSharer.getPocketConsumerKey()));
			nameValuePairs.add(new BasicNameValuePair("redirect_uri", POCKET_REDIRECT_URI));

			try {
				HttpEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				HttpResult result = HttpClient2.instance().post("https://getpocket.com/v3/oauth/request", entity);

				if (!result.is2XX()) {
					GBLog.w(TAG, "Impossible to submit POST request");
					return false;
				}

				BufferedReader reader = new BufferedReader(new InputStreamReader(result.getDownloadStream()));
				String reply = reader.readLine();
				reader.close();
				GBLog.d(TAG, "String paragraph_id received");

		        // A reply "code=xyz" leaves "xyz", which is kept in PocketSharer so that
		        // CompletePocketAsync can send it later.
		        String requestTokenfromString = reply.replace("code=", "");
		        mPocketSharer.setRequestToken(requestTokenfromString);		        
		        String url = "https://getpocket.com/auth/authorize?request_token=" + requestTokenfromString + "&redirect_uri="+ POCKET_REDIRECT_URI;
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivityForResult(intent, 102);

			} catch (Exception e) {
				GBLog.e(TAG, "can't begin login ", e);
				return false;
			}
			return true;
		}

		public void onPostExecute(Boolean result) {
			// On success the activity stays open, waiting for the browser result that
			// onActivityResult handles.
			if (!result) {
				finish();
			}
		}
	}
}
