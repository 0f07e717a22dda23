/*
 * Keeps the LinkedIn OAuth state in one shared instance and posts text shares to the LinkedIn
 * shares endpoint. doLoginToLinkedin saves the context, loads the consumer key and secret from
 * resources and opens LoginLinkedinActivity. setLinkedindata stores the signing service and
 * tokens, marks the user logged in and records that in the social-network preferences. It must
 * come after doLoginToLinkedin, because the preference write uses the context saved there.
 * sharePost signs an XML share with the stored token, and DoShareLinkedinAsyncTask runs it off the
 * main thread and reports to a listener.
 */
package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginLinkedinActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.lang.ref.WeakReference;

import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class LinkedinSharer {

	private final static String TAG = LinkedinSharer.class.getSimpleName();

	/**
	 * Set when the class loads, and nothing in this class clears it, so getInstance returns this
	 * object.
	 */
	private static LinkedinSharer singleLinkedinSharer = new LinkedinSharer();

	private Token mReqToken;
	/**
	 * The token and the service are static because the static sharePost reads them. The login flag
	 * below belongs to the instance.
	 */
	private static Token mAccessToken;
	private static OAuthService mLinkedinService;
	private String mConsumerKey;
	private String mConsumerSecret;
	private boolean isLoggedOnLinkedin = false;

	/**
	 * Saved by doLoginToLinkedin and read by setLISocialUser. It stays null until a login has
	 * started.
	 */
	private Context mContext;

	private LinkedinSharer() {

	}

	public static LinkedinSharer getInstance() {
		if (singleLinkedinSharer == null) {
			singleLinkedinSharer = new LinkedinSharer();
		}
		return singleLinkedinSharer;
	}

	/** LINKEDIN SOCIAL OAUTH SOLUTION */

	public void doLoginToLinkedin(Context c) {
		mContext = c;

		// The keys are loaded once, on the first login, and later calls keep them.
		if (mConsumerKey == null && mConsumerSecret == null)
		{
			mConsumerKey = c.getResources().getString(R.string.linkedin_consumer_key);
			mConsumerSecret = c.getResources().getString(R.string.linkedin_consumer_secret_key);
		}
		Intent intent = new Intent(c, LoginLinkedinActivity.class);
		c.startActivity(intent);
	}
	
	public void doLogoutFromLinkedin(Context c)
	{
		// The service is kept. Only the flag, the tokens and the stored preference are reset.
		isLoggedOnLinkedin = false;
		mAccessToken = null;
		mReqToken = null;
		
		// This is the same preference file and key that setLISocialUser sets to true, so the two
		// calls overwrite each other.
		SharedPreferences sharedPreferences = c.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, false);
		editor.commit();
	}

	public boolean isLoggedOnLinkedin() {
		return isLoggedOnLinkedin;
	}

	/**
	 * The service and token are stored before the flag is set and persisted, so sharePost can sign
	 * once this returns.
	 */
	public void setLinkedindata(Token accessToken, OAuthService service, Token reqToken) {
		LinkedinSharer.mLinkedinService = service;
		LinkedinSharer.mAccessToken = accessToken;
		this.mReqToken = reqToken;
		isLoggedOnLinkedin = true;
		setLISocialUser();
	}
	
	private void setLISocialUser()
	{
		
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean(CommonConstants.LINKEDIN_SHARED_PREFERENCES, true);
		editor.commit();
	}

	/** Linkedin Sharing related tasks */

	public static boolean sharePost(String message) {

		GBLog.e(TAG, "sharePost message " + message);

		final String url = "https://api.linkedin.com/v1/people/~/shares";

		OAuthRequest request = new OAuthRequest(Verb.POST, url);
		// The message is HTML-encoded before it goes into the XML body. For example, "a & b"
		// becomes "<comment>a &amp; b</comment>".
		final String body = "<share>" + "<comment>" + TextUtils.htmlEncode(String.valueOf(message)) + "</comment>" + "<visibility>" + "<code>anyone</code>" + "</visibility>" + "</share>";

		request.addPayload(body);
		request.addHeader("Content-Type","text/xml;charset=UTF-8");
		// mLinkedinService and mAccessToken are null until setLinkedindata has run.
		mLinkedinService.signRequest(mAccessToken, request);
		// send blocks on the network, which is why DoShareLinkedinAsyncTask calls this on a
		// background thread.
		Response response = request.send();

		boolean res = false;
		// Any unsuccessful status returns false and logs the body.
		if (response.isSuccessful()) {
			GBLog.e(TAG, "post send: " + response.getBody());
			res = true;
		} else {
			GBLog.e(TAG, "post error " + response.getBody());
		}
		return res;
	}
	
	public static class DoShareLinkedinAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Held weakly so a pending share does not keep the listener alive. If the listener has
		 * been collected, the result is dropped.
		 */
		private WeakReference<LinkedinSharerListener> listener = null;
		public DoShareLinkedinAsyncTask(LinkedinSharerListener listener) {
			this.listener = new WeakReference<LinkedinSharerListener>(listener);
		}
		

		@Override
		protected Boolean doInBackground(String... params) {

			// Only the first argument is used, so execute needs at least one.
			String message = params[0];
			boolean res;
			try {
				// Only OAuthException is turned into false here.
				res = sharePost(message);
			} catch (OAuthException e) {
				e.printStackTrace();
				res = false;
			}
			return res;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			LinkedinSharerListener l = listener.get();
			if(l != null){
				if (result)
				{
					l.linkedinSuccessfull();
				}
				else
				{
					l.linkedinError();
				}
			}
		}
	}


	public String getCallbackUrlforLinkedin() {
		return "obvizo://linkedin"; 
	}

	public String getLinkedinConsumerKey() {
		return mConsumerKey;
	}

	public String getLinkedinConsumerSecret() {
		return mConsumerSecret;
	}

	public Token getLinkedinRequestToken() {
		return mReqToken;
	}

	public Token getLinkedinAccessToken() {
		return mAccessToken;
	}
	
	public interface LinkedinSharerListener {

		public void linkedinSuccessfull();

		public void linkedinError();
	}
	
	public static boolean hasValidCredentialsAndAuthEnabled()
	{
		// All three checks must pass: a usable key, a usable secret, and sharing authentication
		// not disabled in the settings.
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.linkedin_consumer_key)) 
				&&  Utils.isStringValid(GBApplication.getAppResources().getString(R.string.linkedin_consumer_secret_key))
				&&  !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}

}
