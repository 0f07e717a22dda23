/*
 * Holds the Tumblr OAuth state and the fetched user and blog list, and posts text to the chosen
 * blog. doLoginToTumblr stores the context and a listener, loads the consumer key and secret once
 * and opens LoginTumblrActivity. setTumblrdata stores the service and tokens, persists the
 * logged-in flag and starts RequestPersonTask. That task fetches user info and parses it into a
 * TumblrPerson. When a listener was given, it then offers the blog choice and asks the listener to
 * update its UI. sharePost posts to the blog at blogSelected, and DoShareTumblrAsyncTask runs it
 * in the background and reports to a listener.
 */
package com.obvizo.v2.data.sharing;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.geonews.tv.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.activities.LoginTumblrActivity;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Singleton for Tumblr. Most state is static. blogSelected is an index into the fetched blog list
 * and goes back to the first blog whenever a new list is fetched.
 */
public class TumblrSharer {

	private final static String TAG = TumblrSharer.class.getSimpleName();

	private static TumblrSharer singleTumblrSharer = new TumblrSharer();

	private static Token mReqToken;
	private static Token mAccessToken;
	private static OAuthService mTumblrService;
	private static String mConsumerKey;
	private static String mConsumerSecret;
	private boolean isLoggedOnTumblr = false;

	/**
	 * Static so the static chooseBlog can build its dialog on it. setTumblrSocialUser also uses it
	 * to persist the flag and to start the fetch task.
	 */
	private static Context mContext;
	/**
	 * Read only when RequestPersonTask finishes. If it is null, no blog picker is shown and no UI
	 * callback is made.
	 */
	private TumblrSharerListener listenerAfterLogin;
	
	private static TumblrPerson tumblrPerson = null;
	
	/**
	 * Reset to 0 on each successful fetch and changed only by a click in the chooseBlog dialog.
	 */
	private static int blogSelected = 0;

	private TumblrSharer() {

	}

	public static TumblrSharer getInstance() {
		if (singleTumblrSharer == null) {
			singleTumblrSharer = new TumblrSharer();
		}
		return singleTumblrSharer;
	}

	/**
	 * Replaces the context used later by setTumblrSocialUser and chooseBlog.
	 */
	public void setContext(Context c)
	{
		mContext= c;
	}
	
	/** TUMBLR SOCIAL OAUTH SOLUTION */
	public void doLoginToTumblr(Context c, TumblrSharerListener listener) {
		mContext = c;

		// Loaded only on the first login. Later logins reuse the stored key and secret.
		if (mConsumerKey == null && mConsumerSecret== null)
		{
			mConsumerKey = c.getResources().getString(R.string.tumblr_consumer_key);
			mConsumerSecret = c.getResources().getString(R.string.tumblr_consumer_secret_key);
		}
		listenerAfterLogin = listener;
		Intent intent = new Intent(c, LoginTumblrActivity.class);
		c.startActivity(intent);
	}
	
	public void doLogoutFromTumblr(Context c)
	{
		// tumblrPerson and blogSelected are kept, but the cleared flag already makes
		// isLoggedOnTumblr return false.
		isLoggedOnTumblr = false;
		mAccessToken = null;
		mReqToken = null;
		
		SharedPreferences sharedPreferences = c.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, false);
		editor.commit();
	}


	/**
	 * The login flag alone is not enough. This stays false until RequestPersonTask has parsed the
	 * user info and its blog list.
	 */
	public boolean isLoggedOnTumblr() {
		return isLoggedOnTumblr && tumblrPerson != null && tumblrPerson.getTumblrBlogList() != null;
	}

	/**
	 * The service and token must be stored before setTumblrSocialUser, because the task it starts
	 * signs its request with them.
	 */
	public void setTumblrdata(Token accessToken, OAuthService service, Token reqToken) {
		TumblrSharer.mTumblrService = service;
		TumblrSharer.mAccessToken = accessToken;
		TumblrSharer.mReqToken = reqToken;
		isLoggedOnTumblr = true;
		setTumblrSocialUser();
	}

	private void setTumblrSocialUser()
	{
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.SOCIAL_NETWORK_SHARED_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(CommonConstants.TUMBLR_SHARED_PREFERENCES, true);
		editor.commit();
		// The task receives the same context and shows its progress dialog on it.
		new RequestPersonTask(mContext).execute();
	}

	/** Tumblr Sharing related tasks */

	public static boolean sharePost(String message) {
		GBLog.i(TAG, "sharePost message " + message);
		
		// A freshly fetched list is never empty, because an empty blogs array leaves it null, so
		// index 0 always exists after a fetch.
		TumblrBlog blog =tumblrPerson.getTumblrBlogList().get(blogSelected);
		
		GBLog.i(TAG, "sharePost blog name " + blog.getName());

		final String url = "https://api.tumblr.com/v2/blog/" + blog.getName() + ".tumblr.com/post";

		OAuthRequest request = new OAuthRequest(Verb.POST, url);

	    // Both values are added as form body parameters, not as headers.
	    request.addBodyParameter("body",message); // a string message
	    request.addBodyParameter("Content-Type","text/xml;charset=UTF-8");
		// The service and access token are null until setTumblrdata has run.
		mTumblrService.signRequest(mAccessToken, request);
		Response response = request.send();
		
		boolean res = false;
		if (response.isSuccessful()) {
			GBLog.i(TAG, "ok " + response.getBody());
			res = true;
		} else {
			GBLog.i(TAG, "error " + response.getBody());
		}
		return res;
	}
	
	public static class DoShareTumblrAsyncTask extends AsyncTask<String, Void, Boolean> {
		/**
		 * Held weakly, so a result that arrives after the listener is collected is dropped.
		 */
		private WeakReference<TumblrSharerListener> listener = null;
		public DoShareTumblrAsyncTask(TumblrSharerListener listener) {
			this.listener = new WeakReference<TumblrSharerListener>(listener);
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Only the first argument is read.
			String message = params[0];
			GBLog.i(TAG, "DoShareTumblrAsyncTask doInBackground ");
			boolean res;
			// Any failure gives false, also a person or blog list that could not be fetched
			// while a token is held.
			try {
				res = sharePost(message);
			} catch (Exception e) {
				e.printStackTrace();
				res = false;
			}
			return res;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			TumblrSharerListener l = listener.get();
			if(l != null){
				if (result)
				{
					GBLog.i(TAG, "DoShareTumblrAsyncTask ok ");
					l.tumblrSuccessfull();
				}
				else
				{
					GBLog.i(TAG, "DoShareTumblrAsyncTask error ");
					l.tumblrError();
				}
			}
		}
	}


	/**
	 * A successful reply replaces tumblrPerson and resets blogSelected; it counts as a failure when
	 * no blog list could be parsed from it. A failed request leaves the previous value in place.
	 */
	private class RequestPersonTask extends AsyncTask<Void, Void, Boolean>  {
		Context context;

		private ProgressDialog dialog;
		public RequestPersonTask(Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			// Shown before the fetch starts and dismissed in both onPostExecute and onCancelled.
			dialog = new ProgressDialog(context);
			dialog.setMessage("Loading...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			GBLog.i(TAG, "RequestPersonTask ");
			boolean res;
			try {
				final String userInfoUrl = "https://api.tumblr.com/v2/user/info";

				OAuthRequest requestUserInfo = new OAuthRequest(Verb.GET,
						userInfoUrl);

				// Signs with the static service and token that setTumblrdata stored before it
				// started this task.
				mTumblrService.signRequest(mAccessToken, requestUserInfo);

				Response response = requestUserInfo.send();

				if (response.isSuccessful()) {
					GBLog.i(TAG, "ok " + "\n" + response.getBody());
					
					// Replaced even when no blogs parse. isLoggedOnTumblr then reports false,
					// because the list is null.
					tumblrPerson = new TumblrPerson(response.getBody());
					// Reset so the index cannot point past the end of the new, possibly shorter
					// list.
					blogSelected = 0;
					
					res = tumblrPerson.getTumblrBlogList() != null;

				} else {

					GBLog.i(TAG, "error " + response.getBody());
					res = false;
				}

			} catch (OAuthException e) {
				e.printStackTrace();
				GBLog.i(TAG, "RequestTask OAuthException " + e.getMessage());
				res = false;
			}
			return res;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			if (result)
			{
				GBLog.i(TAG, "RequestPersonTask finish ok");
				// chooseBlog only shows the dialog and returns, so updateUIAfterTumblrLogin runs
				// before the user has picked. The pick updates blogSelected later.
				if (listenerAfterLogin != null) {
					chooseBlog();
					listenerAfterLogin.updateUIAfterTumblrLogin();
				}
			}
			else
			{
				GBLog.i(TAG, "RequestPersonTask finish error");
			}
			
		}
		
		@Override
        protected void onCancelled() {
                dialog.dismiss();
        }
	}
	
	public String getCallbackUrlforTumblr() {
		return "obvizo://tumblr"; 
	}

	public String getTumblrConsumerKey() {
		return mConsumerKey;
	}

	public String getTumblrConsumerSecret() {
		return mConsumerSecret;
	}

	public Token getTumblrRequestToken() {
		return mReqToken;
	}

	public Token getTumblrAccessToken() {
		return mAccessToken;
	}
	
	/**
	 * The blog list stays null when the blogs array is empty or any part of the JSON (the
	 * response/user/blogs path, a field of a blog) cannot be read.
	 */
	public class TumblrPerson
	{
		ArrayList<TumblrBlog> tumblrBlogList;
		
		public TumblrPerson(String response)
		{
			JSONArray blogsUserJSON;
			try {
				JSONObject object = new JSONObject(response);
				blogsUserJSON = object
				        .getJSONObject("response").getJSONObject("user")
				        .getJSONArray("blogs");
				
				if(blogsUserJSON.length() != 0)
				{
					// The list is created only after the blogs path has been read, so a missing
					// path leaves it null.
					tumblrBlogList = new ArrayList<TumblrBlog>();
					
					GBLog.i(TAG, "TumblrPerson blogs n " + blogsUserJSON.length());
					for (int i = 0; i < blogsUserJSON.length(); i++) {
						  // Every field is read as a required string. A missing one throws, and
						  // the catch below drops the blogs parsed so far.
						  JSONObject blog = blogsUserJSON.getJSONObject(i);
						  String name = blog.getString("name");
						  String url = blog.getString("url");
						  String followers = blog.getString("followers");
						  String description = blog.getString("description");
						  String posts = blog.getString("posts");
						  String messages = blog.getString("messages");
						  
						  GBLog.i(TAG, "TumblrPerson blog " + i + " name " + name);
						  
						  TumblrBlog tumblrBlog = new TumblrBlog(name, url, followers, description, posts, messages);
						  
						  tumblrBlogList.add(tumblrBlog);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				GBLog.i(TAG, "TumblrPerson exception " + e.getMessage());
				tumblrBlogList = null;
			}
		}
		
		public ArrayList<TumblrBlog> getTumblrBlogList()
		{
			return tumblrBlogList;
		}
	}
	
	/**
	 * Holds each field as the string read from the JSON. Only the name is read back in this class.
	 */
	public class TumblrBlog
	{
		String name;
		String url;
		String followers;
		String description;
		String posts;
		String messages;
		
		public TumblrBlog(String name,
				String url,
				String followers,
				String description,
				String posts,
				String messages)
		{
			this.name = name;
			this.url = url;
			this.followers = followers;
			this.description = description;
			this.posts = posts;
			this.messages = messages;
		}
		
		public String getName()
		{
			return name;
		}
	}
	
	/**
	 * updateUIAfterTumblrLogin is called only by RequestPersonTask after a fetch that succeeded.
	 * The other two report share results.
	 */
	public interface TumblrSharerListener {

		public void tumblrSuccessfull();

		public void tumblrError();
		
		public void updateUIAfterTumblrLogin();
	}
	
	
	public static void chooseBlog()
	{
		// With no person or no blog list, nothing is shown.
		if (tumblrPerson != null && tumblrPerson.getTumblrBlogList() != null)
		{
			// With exactly one blog there is no choice to make, and blogSelected stays 0. With
			// three blogs the dialog lists three names.
			if (tumblrPerson.getTumblrBlogList().size() != 1)
			{
				AlertDialog.Builder adb= new AlertDialog.Builder(mContext);
				
				CharSequence items[] = new CharSequence[tumblrPerson.getTumblrBlogList().size()];

				for(int i=0;i<tumblrPerson.getTumblrBlogList().size();i++)
				{
					items[i]=tumblrPerson.getTumblrBlogList().get(i).getName();
				}
				
				// The current blogSelected is pre-checked, and a tap stores the tapped index and
				// closes the dialog.
				adb.setSingleChoiceItems(items, blogSelected, new DialogInterface.OnClickListener() {                          
				             @Override
				             public void onClick(DialogInterface dialog, int which) {
				                 GBLog.i(TAG, "RequestPersonTask Click " + which);
				                 blogSelected= which;
				                 dialog.dismiss();
				             }
				         });
				adb.setTitle(Languages.getChooseYourAccount());
				adb.show();
			}
		}
	}
	
	public static boolean hasValidCredentialsAndAuthEnabled()
	{
		// All three checks must pass: a usable key, a usable secret, and sharing authentication
		// not disabled in the settings.
		return Utils.isStringValid(GBApplication.getAppResources().getString(R.string.tumblr_consumer_key)) 
				&&  Utils.isStringValid(GBApplication.getAppResources().getString(R.string.tumblr_consumer_secret_key))
				&&  !Settings.getGbsettingsCompilationSharingAuthdisabled();
	}
}
