// Stand-in for the Facebook SDK 3 (com.facebook.Session): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A Facebook session. Signing in is a POST https://graph.facebook.com/oauth/access_token
 * (client_id = the manifest's com.facebook.sdk.ApplicationId, scope = the permissions) answered
 * by the stand-in server with {"access_token": ..., "granted_scopes": "a,b"}; there is no login
 * screen. The token and permissions are kept in shared preferences, so a later Session starts in
 * CREATED_TOKEN_LOADED and opens without a call. State changes are reported to the callback on the
 * main thread.
 */
public class Session {

	private static final String TAG = "FacebookSDK.Session";
	private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
	private static final String TOKEN_CACHE = "com.facebook.SharedPreferencesTokenCachingStrategy.DEFAULT_KEY";

	private static Session sActiveSession;

	private final SharedPreferences mTokenCache;
	private final String mApplicationId;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private SessionState mState;
	private volatile String mAccessToken;
	private List<String> mPermissions;
	private StatusCallback mCallback;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
		mApplicationId = getMetadataApplicationId(context);
		if (mApplicationId == null) {
			throw new NullPointerException("Argument 'applicationId' cannot be null");
		}
		mTokenCache = context.getApplicationContext().getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		mAccessToken = mTokenCache.getString("token", null);
		mPermissions = split(mTokenCache.getString("permissions", ""));
		mState = mAccessToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		synchronized (Session.class) {
			return sActiveSession;
		}
	}

	public static void setActiveSession(Session session) {
		synchronized (Session.class) {
			sActiveSession = session;
		}
	}

	/**
	 * Opens a new active session when a token is cached or allowLoginUI is true; null otherwise.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		if (session.getState() != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
			return null;
		}
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public final SessionState getState() {
		return mState;
	}

	public final boolean isOpened() {
		return mState.isOpened();
	}

	public final boolean isClosed() {
		return mState.isClosed();
	}

	public final String getAccessToken() {
		return mAccessToken;
	}

	public final List<String> getPermissions() {
		return Collections.unmodifiableList(mPermissions);
	}

	/**
	 * A cached token opens at once; otherwise the session goes OPENING and asks the server for a
	 * token: OPENED on success, CLOSED_LOGIN_FAILED (with the exception) on failure.
	 */
	public final void openForRead(OpenRequest openRequest) {
		if (mState != SessionState.CREATED && mState != SessionState.CREATED_TOKEN_LOADED) {
			throw new UnsupportedOperationException("Cannot open a session that is " + mState);
		}
		mCallback = openRequest.mCallback;
		if (mState == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			setState(SessionState.OPENING, null);
			requestToken(openRequest.mPermissions);
		}
	}

	/**
	 * Asks the server for a token covering the current and the new permissions: OPENED_TOKEN_UPDATED
	 * on success; on failure the session stays as it is and the callback gets the exception.
	 */
	public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
		if (!isOpened()) {
			throw new UnsupportedOperationException("Cannot request new permissions for a session that is " + mState);
		}
		List<String> permissions = new ArrayList<String>(mPermissions);
		for (String permission : newPermissionsRequest.mPermissions) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		requestToken(permissions);
	}

	/**
	 * The same request for read permissions.
	 */
	public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
		requestNewPublishPermissions(newPermissionsRequest);
	}

	/**
	 * The stand-in sign-in opens no activity, so there is never a result to handle.
	 */
	public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public final void closeAndClearTokenInformation() {
		mTokenCache.edit().clear().commit();
		mAccessToken = null;
		mPermissions = new ArrayList<String>();
		if (!isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	private void requestToken(final List<String> permissions) {
		final Bundle params = new Bundle();
		params.putString("client_id", mApplicationId);
		params.putString("scope", TextUtils.join(",", permissions));
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Response response = new Request(null, "oauth/access_token", params, HttpMethod.POST, null).perform();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onTokenResponse(response, permissions);
					}
				});
			}
		}, "FacebookSignIn").start();
	}

	private void onTokenResponse(Response response, List<String> permissions) {
		if (mState != SessionState.OPENING && !isOpened()) {
			return; // closed while waiting
		}
		FacebookRequestError error = response.getError();
		String token = error == null ? response.getGraphObject().getInnerJSONObject().optString("access_token", null) : null;
		if (token == null) {
			Exception exception = error != null && error.getException() != null ? error.getException()
					: new IOException("Sign-in refused: " + (error != null ? error : response));
			Log.w(TAG, "sign-in failed: " + exception);
			setState(mState == SessionState.OPENING ? SessionState.CLOSED_LOGIN_FAILED : mState, exception);
			return;
		}
		String granted = response.getGraphObject().getInnerJSONObject().optString("granted_scopes", null);
		mAccessToken = token;
		mPermissions = granted != null ? split(granted) : new ArrayList<String>(permissions);
		mTokenCache.edit().putString("token", token).putString("permissions", TextUtils.join(",", mPermissions)).commit();
		setState(mState == SessionState.OPENING ? SessionState.OPENED : SessionState.OPENED_TOKEN_UPDATED, null);
	}

	private void setState(final SessionState state, final Exception exception) {
		Log.d(TAG, mState + " -> " + state);
		mState = state;
		final StatusCallback callback = mCallback;
		if (callback != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, state, exception);
				}
			});
		}
	}

	private static String getMetadataApplicationId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object id = info.metaData != null ? info.metaData.get(APPLICATION_ID_PROPERTY) : null;
			return id != null ? id.toString() : null;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static List<String> split(String permissions) {
		List<String> list = new ArrayList<String>();
		for (String permission : permissions.split(",")) {
			if (permission.trim().length() > 0) {
				list.add(permission.trim());
			}
		}
		return list;
	}

	public static final class OpenRequest {

		private StatusCallback mCallback;
		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
		}

		public final OpenRequest setCallback(StatusCallback statusCallback) {
			mCallback = statusCallback;
			return this;
		}

		public final OpenRequest setPermissions(List<String> permissions) {
			mPermissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
			return this;
		}

		/**
		 * Kept for the callers; the stand-in sign-in starts no activity, so no result comes back.
		 */
		public final OpenRequest setRequestCode(int requestCode) {
			return this;
		}
	}

	public static final class NewPermissionsRequest {

		private final List<String> mPermissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			mPermissions = permissions != null ? new ArrayList<String>(permissions) : new ArrayList<String>();
		}
	}
}
