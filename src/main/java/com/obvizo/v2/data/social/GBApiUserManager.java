package com.obvizo.v2.data.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.network.HttpClient2;
import com.obvizo.v2.utils.network.HttpResult;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Login to the app's own backend: POST [baseurl]/apiv3/login with email and password answers
 * {"user": {...}} (200) or an error (401). The user is kept in the preferences, so a login lasts
 * until logout. A restricted app (settings "isrestricted") shows the login screen over its root
 * while nobody is logged in, and the not-authorised screen to a user the backend did not let in.
 */
public class GBApiUserManager {

	private static final String TAG = GBApiUserManager.class.getSimpleName();
	private static final String PREFERENCES = "GB_API_USER";
	private static final String KEY_USER = "user";

	/** Answer of login, on the main thread. */
	public interface LoginCallback {
		void onLoginDone(boolean success);
	}

	private static GBApiUserManager sInstance;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static synchronized GBApiUserManager instance() {
		if (sInstance == null) {
			sInstance = new GBApiUserManager();
		}
		return sInstance;
	}

	private GBApiUserManager() {
		String saved = preferences().getString(KEY_USER, null);
		try {
			GBAppApiUser.instance().setJson(saved != null ? new JSONObject(saved) : null);
		} catch (Exception e) {
			GBLog.w(TAG, "saved user unreadable: " + e);
		}
	}

	public boolean isLoggedIn() {
		return GBAppApiUser.instance().getId() != null;
	}

	/** The root asks for a login while nobody is logged in (shown only by a restricted app). */
	public boolean showRootLoginView() {
		return !isLoggedIn();
	}

	/**
	 * The not-authorised screen of a restricted app: for a logged-in user the backend did not let
	 * in. sectionId is "root" or a section; the backend's verdict covers the whole app.
	 */
	public boolean showUnauthorizedScreen(String sectionId) {
		return Settings.getGbsettingsIsrestricted() && isLoggedIn() && !GBAppApiUser.instance().isAuthorized();
	}

	/** Logs in against the backend in the background; callback answers on the main thread. */
	public void login(final String email, final String password, final LoginCallback callback) {
		final String url = GBApplication.getAppBaseUrl() + "/apiv3/login";
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject user = null;
				try {
					List<NameValuePair> form = new ArrayList<NameValuePair>();
					form.add(new BasicNameValuePair("email", email));
					form.add(new BasicNameValuePair("password", password));
					HttpResult result = HttpClient2.instance().post(url, new UrlEncodedFormEntity(form, "UTF-8"));
					if (result.is2XX()) {
						user = new JSONObject(result.getText()).optJSONObject("user");
					}
				} catch (Exception e) {
					GBLog.w(TAG, "login failed: " + e);
				}
				final JSONObject loggedUser = user;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loggedUser != null) {
							setUser(loggedUser);
						}
						callback.onLoginDone(loggedUser != null);
					}
				});
			}
		}, "GBApiUserManager-login").start();
	}

	public void logout() {
		setUser(null);
	}

	private void setUser(JSONObject user) {
		GBAppApiUser.instance().setJson(user);
		preferences().edit().putString(KEY_USER, user != null ? user.toString() : null).commit();
	}

	private static SharedPreferences preferences() {
		return GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFERENCES, Context.MODE_PRIVATE);
	}
}
