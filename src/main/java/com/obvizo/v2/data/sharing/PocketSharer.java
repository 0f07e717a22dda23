/*
 * Keeps the Pocket consumer key and tokens in one shared instance and saves URLs through the
 * Pocket add endpoint. The tokens come in through the setters, and holding an access token is what
 * counts as logged in. addItemToPocket shows a toast, then AddPocketAsync posts the key, the token
 * and the URL as a UTF-8 form on a background thread. A toast then reports the outcome.
 */
package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginPocketActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class PocketSharer {

	private final String TAG = PocketSharer.class.getSimpleName();

	private static PocketSharer singlePocketSharer = new PocketSharer();

	private String mRequestToken;
	private String mAccessToken;
	private String mPocketConsumerKey;
	private final String POCKET_ADD_URL = "https://getpocket.com/v3/add";
	
	/**
	 * An empty resource string leaves the key null. loginWithPocket then logs and does not open
	 * the login screen.
	 */
	private PocketSharer() {
		if (GBApplication.getAppResources().getString(
				R.string.pocket_consumer_key).length() != 0) {
			mPocketConsumerKey = GBApplication.getAppResources().getString(
					R.string.pocket_consumer_key);
		}
	}

	public static PocketSharer getInstance() {
		if (singlePocketSharer == null) {
			singlePocketSharer = new PocketSharer();
		}
		return singlePocketSharer;
	}

	public String getRequestToken() {
		return mRequestToken;
	}

	public void setRequestToken(String reqToken) {
		mRequestToken = reqToken;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String accessToken) {
		mAccessToken = accessToken;
	}

	/** Pocket OAUTH SOLUTION */

	public void loginWithPocket(Context c) {
		// A null key means the resource string was empty when the instance was built.
		if (mPocketConsumerKey != null) {
			Intent intent = new Intent(c, LoginPocketActivity.class);
			c.startActivity(intent);
		} else {
			GBLog.important(TAG, "NO POCKET CONSUMER KEY");
		}
	}

	public void addItemToPocket(String urlToPutInPocket, Context c) {
		// When there is no access token, nothing happens and no message is shown.
		if (this.isLoggedWithPocket()) {
			Toast.makeText(c, Languages.getAddingToPocket(), Toast.LENGTH_SHORT).show();
			// Only the URL passed here is posted, as the first task argument.
			new AddPocketAsync(c).execute(urlToPutInPocket);
		}
	}

	public String getPocketConsumerKey() {
		return mPocketConsumerKey;
	}

	public boolean isLoggedWithPocket() {
		return mAccessToken != null;
	}

	/**
	 * Inner class, so it reads the consumer key and access token from the singleton when
	 * doInBackground runs, not when the task is created.
	 */
	private class AddPocketAsync extends AsyncTask<String, Void, Boolean> {

		private Context mContext;

		public AddPocketAsync(Context context) {
			this.mContext = context;
		}

		@Override
		protected Boolean doInBackground(String... url) {

			// Stays true only when the POST returns a 2xx status and reading the reply throws
			// nothing.
			boolean resp = true;
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("consumer_key",
					PocketSharer.this.getPocketConsumerKey()));
			nameValuePairs.add(new BasicNameValuePair("access_token",
					PocketSharer.this.getAccessToken()));
			nameValuePairs.add(new BasicNameValuePair("url", url[0]));

			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				HttpResult r = HttpClient2.instance().post(POCKET_ADD_URL, entity);

				if (!r.is2XX()) {
					GBLog.w(TAG, "Impossible to submit POST request");
					resp = false;
				} else {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(r.getDownloadStream()));
					// Only the first line of the reply is read, and only for the log. The result
					// does not depend on its content.
					String s = reader.readLine();
					reader.close();
					GBLog.d(TAG, "String paragraph_id received : " + s);
				}
			} catch (Exception e) {
				GBLog.e(TAG, "can't add to pocket ", e);
				resp = false;
			}
			return resp;
		}

		@Override
		public void onPostExecute(Boolean added) {
			// The success text is the default and is replaced on failure, so exactly one toast is
			// shown either way.
			String proText = Languages.getAddedToPocket();
			if (added)
				Toast.makeText(mContext, proText, Toast.LENGTH_SHORT).show();
			else {
				proText = Languages.getPocketError();
				Toast.makeText(mContext, proText, Toast.LENGTH_SHORT).show();
			}
		}
	}

}
