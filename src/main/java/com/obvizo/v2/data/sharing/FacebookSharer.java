/*
 * Singleton wrapper around the Facebook SDK Session for logging in and out, posting to the user's
 * feed, reading and changing URL likes, re-requesting read permissions and registering the
 * Facebook user with StatsManager. Most methods begin by reloading mFacebookSession from
 * Session.getActiveSession(), so they act on whichever session is active at that moment.
 * mActivityWhoLoggedIn is set only by the login and logout calls, and the methods that touch
 * SharedPreferences or request permissions depend on it, so one of those calls must come first.
 * Network results return asynchronously through listener callbacks, and a SharedPreferences flag
 * records whether the user chose to connect.
 */
package com.obvizo.v2.data.sharing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.SharingManagerActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.stats.GBSocialUser;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSharer {

	/**
	 * Created eagerly when the class loads, so getInstance returns this same instance.
	 */
	private static FacebookSharer singleFacebookSharer = new FacebookSharer();
	/**
	 * Overwritten by almost every method, so its value reflects the latest call rather than a
	 * session this object owns.
	 */
	private Session mFacebookSession;
	/**
	 * Supplies the context for the social-network SharedPreferences and for permission requests;
	 * it stays null until a login or logout call sets it.
	 */
	private Activity mActivityWhoLoggedIn;
	/**
	 * Static, so the latest listener given to doLoginFacebookUsingSharerStatusCallback is the one
	 * SessionStatusCallback notifies.
	 */
	private static FacebookSharerListener mFacebookChangesListener;
	
	/**
	 * Read permissions requested on a fresh login and re-checked by checkForPermissions.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("user_birthday", "user_friends", "email");

	private FacebookSharer() {
	}

	public static FacebookSharer getInstance() {
		if (null == singleFacebookSharer) {
			singleFacebookSharer = new FacebookSharer();
			Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		}
		return singleFacebookSharer;
	}

	/**
	 * Creates a new Session and makes it active before opening it. A cached token reopens without
	 * a permission list; a session neither opened nor closed opens with PERMISSIONS and request
	 * code 100; any other state falls back to openActiveSession with the login UI allowed.
	 */
	public void doLoginFacebook(Activity activity,
			Session.StatusCallback statusCallback) {
		mFacebookSession = new Session(activity);
		// set as the active session
		Session.setActiveSession(mFacebookSession);
		if (mFacebookSession.getState().equals(
				SessionState.CREATED_TOKEN_LOADED)) {
			mFacebookSession
					.openForRead(new Session.OpenRequest(activity)
							.setCallback(statusCallback));
		} else if (!mFacebookSession.isOpened() && !mFacebookSession.isClosed()) {
			mFacebookSession.openForRead(new Session.OpenRequest(activity)
					.setPermissions(PERMISSIONS).setCallback(statusCallback)
					.setRequestCode(100));
		} else {
			Session.openActiveSession(activity, true, statusCallback);
		}
		mActivityWhoLoggedIn = activity;
	}

	/**
	 * Same three-way open as doLoginFacebook, but the status callback is a SessionStatusCallback
	 * that notifies the listener stored here.
	 */
	public void doLoginFacebookUsingSharerStatusCallback(Activity activity,
			FacebookSharerListener activityWhichLogin) {
		mFacebookChangesListener = activityWhichLogin;
		mFacebookSession = new Session(activity);
		// set as the active session
		Session.setActiveSession(mFacebookSession);
		if (mFacebookSession.getState().equals(
				SessionState.CREATED_TOKEN_LOADED)) {
			mFacebookSession.openForRead(new Session.OpenRequest(activity)
					.setCallback(new SessionStatusCallback()));
		} else if (!mFacebookSession.isOpened() && !mFacebookSession.isClosed()) {
			mFacebookSession.openForRead(new Session.OpenRequest(activity)
					.setPermissions(PERMISSIONS)
					.setCallback(new SessionStatusCallback()).setRequestCode(100));
		} else {
			Session.openActiveSession(activity, true, new SessionStatusCallback());
		}
		mActivityWhoLoggedIn = activity;
	}

	/**
	 * With no active session, only the preference flag is cleared. With an open session, the flag
	 * is cleared and the token is closed and cleared. An already closed session is left alone and
	 * the flag is not touched.
	 */
	public void doLogoutFacebook(Activity activity) {
		mActivityWhoLoggedIn = activity;
		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession == null)
			setDontWantToConnectWithFacebook();
		else {
			if (!mFacebookSession.isClosed()) {
				setDontWantToConnectWithFacebook();
				mFacebookSession.closeAndClearTokenInformation();
			}
		}
	}

	/**
	 * Writes false under FACEBOOK_SHARED_PREFERENCES in a preferences file named by the sandbox
	 * prefix plus the social-network constant; commit writes synchronously.
	 */
	private void setDontWantToConnectWithFacebook() {
		SharedPreferences prefs = mActivityWhoLoggedIn.getSharedPreferences(
				GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES, false);
		editor.commit();
	}

	public boolean isLoggedOnFacebook() {
		mFacebookSession = Session.getActiveSession();
		return (mFacebookSession != null && mFacebookSession.isOpened());
	}

	/**
	 * Posts the message, plus the link only when it is non-null, to /me/feed. Without an open
	 * active session, nothing is sent and the activity receives no callback.
	 */
	public void doShareFacebook(String postMessage, String link,
			SharingManagerActivity activity) {

		mFacebookSession = Session.getActiveSession();
		if (mFacebookSession != null && mFacebookSession.isOpened()) {

			final SharingManagerActivity listener = activity;
			Bundle postParams = new Bundle();
			postParams.putString("message", postMessage);
			if (link != null) {
				postParams.putString("link", link);
			}

			Request.Callback callback = new Request.Callback() {
				public void onCompleted(Response response) {
					GBLog.d("Facebook Sharer", response.toString());
					if (response.getError() != null) {
						listener.facebookShareError();
					} else {
						listener.facebookShareSuccessfull();
					}
				}
			};

			Request request = new Request(mFacebookSession, "/me/feed",
					postParams, HttpMethod.POST, callback);
			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}
	}
	
	/*******************************
	 * Facebook Likes Management
	 *******************************/
	
	public interface FacebookSharerLikesListener {
		public void onLikeSuccess();

		public void onLikeError();

		public void onUnlikeSuccess();

		public void onUnlikeError();

		/**
		 * Receives one flag per requested URL, in the same order as the list passed to
		 * getAreLikesItems.
		 */
		public void updateLikedItems(List<Boolean> likedItems);
	}
	
	/**
	 * Returns without calling the listener for a null or empty list. Otherwise one FQL multi-query
	 * is sent, with one sub-query per URL keyed by its index.
	 */
	public void getAreLikesItems(final List<String> itemURLs,
			final FacebookSharerLikesListener listener) {
		if (itemURLs == null || itemURLs.size() == 0)
			return;
		String multiQuery = getAreLikedJsonQueryString(itemURLs);
		Bundle params = new Bundle();
		params.putString("q", multiQuery);
		mFacebookSession = Session.getActiveSession();
		Request request = new Request(mFacebookSession, "/fql", params,
				HttpMethod.GET, new Request.Callback() {

					public void onCompleted(Response response) {
						GBLog.v("FacebookSharer",
								"Result: " + response.toString());
						List<Boolean> areLikedList = new ArrayList<Boolean>();
						Map<Integer, Boolean> areLikedMap = new LinkedHashMap<Integer, Boolean>();
						// A parse failure in the first loop leaves areLikedList empty, and the
						// listener still receives it, so it can get fewer flags than there are
						// URLs.
						try {

							JSONArray queryResponsesArray = response
									.getGraphObject().getInnerJSONObject()
									.getJSONArray("data");
							for (int i = 0; i < queryResponsesArray.length(); i++) {
								JSONObject query = queryResponsesArray
										.getJSONObject(i);
								// Each result's name is the index key from the multi-query; for
								// example, name "1" with one row maps index 1 to true, and an
								// empty result set maps it to false.
								areLikedMap.put(query.getInt("name"), query
										.getJSONArray("fql_result_set")
										.length() != 0);
							}

							// Rebuilds the flags in index order 0..size-1 of itemURLs. An index
							// absent from the response counts as not liked.
							for (int i = 0; i < itemURLs.size(); i++) {
								areLikedList.add(areLikedMap.containsKey(i) && areLikedMap.get(i));
							}

						} catch (Exception e) {
							GBLog.d("FacebookSharer", e.toString());
						}
						listener.updateLikedItems(areLikedList);
					}
				});
		// Sent through the batch API even though the batch holds a single request.
		Request.executeBatchAsync(request);
	}

	private String getAreLikedJsonQueryString(List<String> itemURLs) {
		// For two URLs this builds {"0":"<query for url 0>","1":"<query for url 1>",} with the
		// keys in list order; backslashes and double quotes in a query are escaped for JSON.
		String multiQuery = "{";
		for (int i = 0; i < itemURLs.size(); i++) {
			multiQuery += "\"" + String.valueOf(i) + "\":\""
					+ getIsLikedQueryString(itemURLs.get(i)).replace("\\", "\\\\").replace("\"", "\\\"") + "\",";
		}
		return multiQuery + "}";
	}

	private String getIsLikedQueryString(String itemURL) {
		// Backslashes and single quotes in the URL are escaped for the FQL string.
		return "SELECT user_id FROM url_like WHERE user_id = me() AND url = '"
				+ itemURL.replace("\\", "\\\\").replace("'", "\\'") + "'";
	}
    
    /**
     * Shows a non-cancelable progress dialog, then POSTs the object to /me/og.likes; the callback
     * dismisses the dialog before notifying the listener.
     */
    public void doLike(Context context, String postMessage,
            final FacebookSharerLikesListener listener) {
        final ProgressDialog likeProgress = new ProgressDialog(context);
        likeProgress.setMessage(Languages.getPleaseWait());
        likeProgress.setCancelable(false);
        likeProgress.show();
        mFacebookSession = Session.getActiveSession();
        Bundle postParams = new Bundle();
        postParams.putString("object", postMessage);
        Request request = new Request(mFacebookSession, "/me/og.likes", postParams,
                HttpMethod.POST, new Request.Callback() {

                    public void onCompleted(Response response) {
                        GBLog.v("FacebookSharer", "Result: " + response.toString());
                        likeProgress.dismiss();
                        try {
                            if (response.getError() != null) {
                                // An error with code 3501 (already liked) is reported as a
                                // successful like; any other error is reported as a failure.
                                if (response.getError().getErrorCode() == 3501) {
                                    listener.onLikeSuccess();
                                } else {
                                    listener.onLikeError();
                                }
                            } else {
                                listener.onLikeSuccess();
                            }

                        } catch (Exception e) {
                            // Any exception thrown inside the result handling, including one from
                            // a listener method, is reported as onLikeError.
                            GBLog.w("FacebookSharer", e.toString());
                            listener.onLikeError();
                            likeProgress.dismiss();
                        }
                    }
                });

        RequestAsyncTask task = new RequestAsyncTask(request);
        task.execute();
    }
    
	/**
	 * Unliking takes two requests: a GET on /me/og.likes with the object finds the like's id, then
	 * a DELETE on that id removes it. Every ending path dismisses the progress dialog.
	 */
	public void doUnlike(Context context, String postMessage,
			final FacebookSharerLikesListener listener) {
		final ProgressDialog likeProgress = new ProgressDialog(context);
		likeProgress.setMessage(Languages.getPleaseWait());
		likeProgress.setCancelable(false);
		likeProgress.show();
		mFacebookSession = Session.getActiveSession();
		Bundle postParams = new Bundle();
		postParams.putString("object", postMessage);
		Request request = new Request(mFacebookSession, "/me/og.likes",
				postParams, HttpMethod.GET, new Request.Callback() {

					public void onCompleted(Response response) {
						GBLog.v("FacebookSharer",
								"Result: " + response.toString());

						try {
							JSONObject json = response.getGraphObject()
									.getInnerJSONObject();
							JSONArray array = json.getJSONArray("data");
							if (array.length() != 0) {
								JSONObject jsonIdInfos = array.getJSONObject(0);
								String idLike = jsonIdInfos.getString("id");
								// This reads the mFacebookSession field when the lookup callback
								// runs, which may differ from the session used for the lookup if
								// another method has changed the field in between.
								Request request = new Request(
										mFacebookSession, idLike, null,
										HttpMethod.DELETE,
										new Request.Callback() {
											public void onCompleted(
													Response response) {
												GBLog.v("FacebookSharer",
														"Result unlike: "
																+ response
																		.toString());
												likeProgress.dismiss();
												try {
													if (response.getError() != null) {
														listener.onUnlikeError();
													} else {
														listener.onUnlikeSuccess();
													}
												} catch (Exception e) {
													GBLog.w("FacebookSharer",
															"error parsing response 2");
													listener.onUnlikeSuccess();
												}
											}
										});
								RequestAsyncTask task = new RequestAsyncTask(
										request);
								task.execute();
							} else {
								likeProgress.dismiss();
								listener.onUnlikeSuccess();
							}
						} catch (JSONException e) {
							GBLog.w("FacebookSharer", "error parsing JSON");
							listener.onUnlikeError();
							likeProgress.dismiss();
						} catch (Exception e) {
							GBLog.w("FacebookSharer", e.toString());
							listener.onUnlikeError();
							likeProgress.dismiss();
						}
					}
				});

		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}
	
    /****************************************************************/
    /**** Request the read permissions again if some are missing ****/
    /****************************************************************/
    public void checkForPermissions() {
        // Requires an active session. If any entry in PERMISSIONS is missing, all of them are
        // requested again as read permissions through the login activity.
        mFacebookSession = Session.getActiveSession();
        List<String> permissions = mFacebookSession.getPermissions();
        if (!isSubsetOf(PERMISSIONS, permissions)) {
            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
                    mActivityWhoLoggedIn, PERMISSIONS);
            mFacebookSession.requestNewReadPermissions(newPermissionsRequest);
        }
    }
    
    
    /**
     * Returns true for an empty subset; contains is used, so order and extra entries in the
     * superset do not matter.
     */
    private boolean isSubsetOf(Collection<String> subset,
            Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
	
    
	/**
	 * Sets the connect preference to true, then registers a GBSocialUser built from the active
	 * session under the Facebook service type. The listener may be null, as in
	 * SessionStatusCallback.
	 */
	public void setFBSocialUser(final GBSocialUser.OnCreateSocialUserListener listener){
		mFacebookSession = Session.getActiveSession();
		final SharedPreferences prefs=mActivityWhoLoggedIn.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=prefs.edit();
		editor.putBoolean(CommonConstants.FACEBOOK_SHARED_PREFERENCES , true);
		editor.commit();
		StatsManager.setSocialUserWithServiceName(GBSocialUser.SERVICE_TYPE_FACEBOOK, new GBSocialUser(mFacebookSession, listener));

	}
  
	public static interface FacebookSharerListener {
		public void updateUIAfterFacebookLogin();
	}
	
	
    /**
     * Returns the active session, which may be null or closed, and also stores it in the shared
     * field.
     */
    public Session retrieveFacebookUserForGBUserApi() {
        mFacebookSession = Session.getActiveSession();
        return mFacebookSession;
    }

	/**
	 * 
	 * Class implementing a default behavior, updating the parent activity UI after successful login,
	 * when a Facebook Session Status changes. 
	 *
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		/**
		 * Acts only when the state is OPENED and a listener is set; other states, including
		 * failures with an exception, are only logged. The UI is updated before the social user is
		 * registered.
		 */
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			GBLog.d("FacebookSharer", "default session status callback called");
			if ( mFacebookChangesListener != null && state == SessionState.OPENED ) {

				mFacebookChangesListener.updateUIAfterFacebookLogin();
				setFBSocialUser(null);
			}
		}	
	}

	/**
	 * Requires both a non-empty Facebook app id resource and sharing auth not disabled in the
	 * app's settings; the fully qualified Settings avoids the imported Facebook Settings class.
	 */
	public static boolean hasValidCredentialsAndAuthEnabled(){
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook)) 
    			&& !com.obvizo.v2.data.Settings.getGbsettingsCompilationSharingAuthdisabled();
	}

	/**
	 * Checks only the app id resource and ignores the sharing auth setting.
	 */
	public static boolean hasValidCredentials(){
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.app_id_facebook));
	}
}
