package com.obvizo.v2.data.sharing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginTwitterActivity;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Singleton for Twitter, built like LinkedinSharer and TumblrSharer (scribe OAuth 1.0a, login in
 * LoginTwitterActivity). The access token is kept with the "connected" flag in the social network
 * preferences, so the login outlives the process. Calls go to https://api.twitter.com/1.1/.
 */
public class TwitterSharer {

	private final static String TAG = TwitterSharer.class.getSimpleName();

	private static final String API_URL = "https://api.twitter.com/1.1/";

	private static TwitterSharer singleTwitterSharer = new TwitterSharer();

	private static OAuthService mTwitterService;
	private static Token mAccessToken;
	/** The token is read from the preferences once, at the first use. */
	private static boolean mTokenLoaded = false;

	private TwitterSharer() {
	}

	public static TwitterSharer getInstance() {
		if (singleTwitterSharer == null) {
			singleTwitterSharer = new TwitterSharer();
		}
		return singleTwitterSharer;
	}

	/** TWITTER SOCIAL OAUTH SOLUTION */

	/**
	 * Opens the login screen; it stores the token through setTwitterdata and finishes. Without a
	 * consumer key only a log line is written.
	 */
	public void doLoginToTwitter(Context c) {
		if (!Utils.isStringValid(c.getResources().getString(R.string.twitter_consumer_key))) {
			GBLog.important(TAG, "NO TWITTER CONSUMER KEY");
			return;
		}
		c.startActivity(new Intent(c, LoginTwitterActivity.class));
	}

	public void doLogoutFromTwitter(Context c) {
		mAccessToken = null;
		mTokenLoaded = true;
		prefs(c).edit().putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false)
				.remove(CommonConstants.TWITTER_TOKEN_SHARED_PREFERENCES)
				.remove(CommonConstants.TWITTER_TOKEN_SECRET_SHARED_PREFERENCES).commit();
	}

	public boolean isLoggedOnTwitter() {
		return getTwitterAccessToken() != null;
	}

	/** Called by LoginTwitterActivity once the OAuth exchange gave the access token. */
	public void setTwitterdata(Context c, Token accessToken) {
		mAccessToken = accessToken;
		mTokenLoaded = true;
		prefs(c).edit().putBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, true)
				.putString(CommonConstants.TWITTER_TOKEN_SHARED_PREFERENCES, accessToken.getToken())
				.putString(CommonConstants.TWITTER_TOKEN_SECRET_SHARED_PREFERENCES, accessToken.getSecret()).commit();
	}

	/** The access token, or null when the user is not logged in. */
	public Token getTwitterAccessToken() {
		if (!mTokenLoaded) {
			mTokenLoaded = true;
			SharedPreferences prefs = prefs(GBApplication.getAppContext());
			String token = prefs.getString(CommonConstants.TWITTER_TOKEN_SHARED_PREFERENCES, null);
			String secret = prefs.getString(CommonConstants.TWITTER_TOKEN_SECRET_SHARED_PREFERENCES, null);
			if (prefs.getBoolean(CommonConstants.TWITTER_SHARED_PREFERENCES, false) && token != null && secret != null) {
				mAccessToken = new Token(token, secret);
			}
		}
		return mAccessToken;
	}

	/** The scribe service, built once from the consumer keys. */
	public OAuthService getTwitterService() {
		if (mTwitterService == null) {
			mTwitterService = new ServiceBuilder().provider(TwitterApi.class)
					.apiKey(GBApplication.getAppResources().getString(R.string.twitter_consumer_key))
					.apiSecret(GBApplication.getAppResources().getString(R.string.twitter_consumer_secret_key))
					.callback(getCallbackUrlforTwitter()).build();
		}
		return mTwitterService;
	}

	public String getCallbackUrlforTwitter() {
		return "obvizo://twitter";
	}

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * A call to the REST API signed with the access token. Parameters are name/value pairs: in the
	 * query string for GET, in the form body for POST. Throws OAuthException on a connection
	 * failure.
	 */
	private static Response send(Verb verb, String path, String... params) {
		OAuthRequest request = new OAuthRequest(verb, API_URL + path);
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (verb == Verb.GET) {
				request.addQuerystringParameter(params[i], params[i + 1]);
			} else {
				request.addBodyParameter(params[i], params[i + 1]);
			}
		}
		getInstance().getTwitterService().signRequest(mAccessToken, request);
		Response response = request.send();
		GBLog.i(TAG, verb + " " + path + ": " + response.getCode() + " " + response.getBody());
		return response;
	}

	/** Twitter Sharing related tasks */

	/**
	 * Runs execute(action, text). The only action is "tweetOrReply": posts the text as a status
	 * (a reply when it starts with "@name"). The listener is held weakly; the result is dropped
	 * if it is gone.
	 */
	public static class DoShareTwitterAsyncTask extends AsyncTask<String, Void, Boolean> {
		private WeakReference<TwitterSharerListener> listener = null;

		public DoShareTwitterAsyncTask(TwitterSharerListener listener) {
			this.listener = new WeakReference<TwitterSharerListener>(listener);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			if (!"tweetOrReply".equals(params[0]) || getInstance().getTwitterAccessToken() == null) {
				GBLog.w(TAG, "cannot run " + params[0]);
				return false;
			}
			try {
				return send(Verb.POST, "statuses/update.json", "status", params[1]).isSuccessful();
			} catch (OAuthException e) {
				GBLog.w(TAG, "tweet failed: " + e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			TwitterSharerListener l = listener.get();
			if (l != null) {
				if (result) {
					l.tweetSuccessfull();
				} else {
					l.tweetError();
				}
			}
		}
	}

	/**
	 * Asks whether the user follows screenName: the answer comes in listener.isFollow or
	 * isFollowError. When the user is not logged in, the login starts and isFollowError is called.
	 */
	public void isFollowing(Context c, String screenName, TwitterFollowListener listener) {
		if (!isLoggedOnTwitter()) {
			doLoginToTwitter(c);
			listener.isFollowError(new IllegalStateException("not logged in to Twitter"));
			return;
		}
		new FollowTask(screenName, null, listener).execute();
	}

	/**
	 * isFollowing is the current state: true unfollows, false follows. The new state comes in
	 * listener.followSuccessfull, a failure in followError.
	 */
	public void setFollow(Context c, String screenName, TwitterFollowListener listener, boolean isFollowing) {
		if (!isLoggedOnTwitter()) {
			doLoginToTwitter(c);
			listener.followError(new IllegalStateException("not logged in to Twitter"));
			return;
		}
		new FollowTask(screenName, isFollowing, listener).execute();
	}

	private static class FollowTask extends AsyncTask<Void, Void, Boolean> {
		private final String mScreenName;
		/** null asks for the state; otherwise the current state to change. */
		private final Boolean mIsFollowing;
		private final TwitterFollowListener mListener;
		private Exception mError;

		FollowTask(String screenName, Boolean isFollowing, TwitterFollowListener listener) {
			mScreenName = screenName;
			mIsFollowing = isFollowing;
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Response response = mIsFollowing == null
						? send(Verb.GET, "friendships/show.json", "target_screen_name", mScreenName)
						: send(Verb.POST, mIsFollowing ? "friendships/destroy.json" : "friendships/create.json",
								"screen_name", mScreenName);
				if (!response.isSuccessful()) {
					throw new IOException("HTTP " + response.getCode() + ": " + response.getBody());
				}
				if (mIsFollowing == null) {
					return new JSONObject(response.getBody()).getJSONObject("relationship")
							.getJSONObject("source").getBoolean("following");
				}
				return !mIsFollowing;
			} catch (Exception e) {
				mError = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (mIsFollowing == null) {
				if (result != null) {
					mListener.isFollow(result);
				} else {
					mListener.isFollowError(mError);
				}
			} else if (result != null) {
				mListener.followSuccessfull(result);
			} else {
				mListener.followError(mError);
			}
		}
	}

	public interface TwitterSharerListener {

		public void tweetSuccessfull();

		public void tweetError();
	}

	public interface TwitterFollowListener {

		public void isFollow(boolean isFollow);

		public void isFollowError(Exception e);

		public void followSuccessfull(boolean setFollow);

		public void followError(Exception e);
	}

	/**
	 * True only when both Twitter keys pass Utils.isStringValid and sharing auth is not disabled in
	 * settings.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled() {
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.twitter_consumer_key))
				&& Utils.isStringValid(GBApplication.getAppResources().getString(R.string.twitter_consumer_secret_key))
				&& !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}
}
