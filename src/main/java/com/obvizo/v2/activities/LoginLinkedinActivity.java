/*
 * Runs a LinkedIn OAuth 1.0a login through the Scribe library inside a WebView and hands the
 * resulting tokens to LinkedinSharer. If the sharer already holds a request token, the service is
 * built and the authorization page opens at once; otherwise RequestTokenAsyncTask first fetches a
 * token off the main thread. When the WebView reaches the callback URL, its oauth_verifier is
 * exchanged for an access token by AccessTokenAsyncTask, which stores the result in the sharer and
 * closes the activity. mService and mReqToken are shared by the tasks and openWebView, so the
 * service must be built before either uses it. Failures show an error dialog whose OK button
 * closes the activity.
 */
package com.obvizo.v2.activities;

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
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.CustomWebViewClient;
import com.obvizo.v2.utils.GBLog;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.exceptions.OAuthException;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class LoginLinkedinActivity extends Activity
{
    private static final String TAG = LoginLinkedinActivity.class.getSimpleName();
    private RequestTokenAsyncTask 	mRequestTokenAsynTask;
    private Context             	mContext;
    /**
     * The request token both builds the authorization URL and is exchanged, together with the
     * verifier, for the access token.
     */
    private Token                   mReqToken;
    /**
     * Set either in onCreate or inside the request token task, always before openWebView reads it.
     */
    private OAuthService            mService;
    private AccessTokenAsyncTask 	mAccessTokenAsyncTask;
    private Token 					mAccessToken;
    private LinkedinSharer 			mLinkedinSharer;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mContext = this;

        mLinkedinSharer = LinkedinSharer.getInstance();
        
        mReqToken = mLinkedinSharer.getLinkedinRequestToken();
        
        if(mReqToken != null) {
            
            // The service that goes with the held token is built here, since openWebView and
            // AccessTokenAsyncTask use it.
            mService = buildService();
            openWebView();
        } else {
            // Proceed request token in async task
            try {
                
                mRequestTokenAsynTask = new RequestTokenAsyncTask();
                mRequestTokenAsynTask.execute();
                
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        
        
    }
    
    @Override
    public void onStart()
    {
        GBApplication.incrementCounter();
        
        if(!StatsManager.getInstance().getIfStatManagerIsTracking())
        {
            StatsManager.getInstance().startTracking();
        }
        
        StatsManager.getInstance().startTrackingExternStats(this);
        super.onStart();
    }
    
    @Override
    public void onStop()
    {
        GBApplication.decrementCounter();
        
        if(GBApplication.getCounterStateForBackground() == 0)
        {
            StatsManager.getInstance().stopTracking();
        }
        
        StatsManager.getInstance().stopTrackingExternStats(this);
        super.onStop();
    }

    /**
     * Key, secret and callback all come from the sharer; the callback URL is also the marker
     * shouldOverrideUrlLoading looks for to detect the end of login.
     */
    private OAuthService buildService() {
        return new ServiceBuilder()
        .provider(LinkedInApi.class)
        .apiKey(mLinkedinSharer.getLinkedinConsumerKey())
        .apiSecret(mLinkedinSharer.getLinkedinConsumerSecret())
        .callback(mLinkedinSharer.getCallbackUrlforLinkedin())
        .scope("rw_nus")
        .build();
    }

    private class RequestTokenAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
			
            GBLog.e(TAG,"RequestTokenAsyncTask ");

            Boolean success;

            try {

                mService = buildService();

                // A network call, so it runs in doInBackground; an OAuthException makes the task
                // report failure instead of opening the WebView.
                mReqToken = mService.getRequestToken();

                success= true;

            } catch (OAuthException e) {
                
				e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            // onPostExecute runs on the main thread, so creating the WebView or the dialog here is
            // allowed.
            if (result) {
                // Open the webview so the user can log in to LinkedIn
                openWebView();
            } else {
                
            	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            	ad.setTitle(Languages.getErrorTitle());
            	ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                    dialog.dismiss();
	                    finish();
	                }
            	});
                
            	ad.show();
            	
            }
        }

    }

    private void openWebView(){
        
        GBLog.e(TAG,"openWebView");

        // The URL is built from the request token, so mService and mReqToken must both be set by
        // now.
        String authUrl = mService.getAuthorizationUrl(mReqToken);
        
        try {
            
            WebView webview = new WebView(this);
            webview.setWebViewClient(new CustomWebViewClient() {
                
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    
                    GBLog.e(TAG,"shouldOverrideUrlLoading ");

                    boolean ret = false;
                    // A URL containing the callback stops loading (true) and starts the token
                    // exchange; every other URL loads normally in the WebView (false).
                    if (url.contains(mLinkedinSharer.getCallbackUrlforLinkedin())) {
                        
                        Uri uri = Uri.parse(url);
                        finishLoginForLinkedin(uri, mReqToken);
                        ret = true;
                    }

                    return ret;
                }

            });
            
            // The WebView replaces whatever content was set and fills the screen.
            setContentView(webview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            webview.requestFocus(View.FOCUS_DOWN);
            webview.loadUrl(authUrl);
            
        } catch (Exception e) {

            e.printStackTrace();
        }
        
    }

    public void finishLoginForLinkedin(Uri uri, Token requestToken){
        
        // getQueryParameter returns null when the callback URL has no verifier; any exception this
        // causes in the task becomes the error dialog.
        String authVerifier = uri.getQueryParameter("oauth_verifier");
        
        mAccessTokenAsyncTask = new AccessTokenAsyncTask();
        mAccessTokenAsyncTask.execute(new String[] {authVerifier});
        
    }
    

    private class AccessTokenAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... authVerifier) {
			
        	GBLog.e(TAG,"AccessTokenAsyncTask ");
        	
            Boolean success;

            try {

                Verifier verifier = new Verifier(authVerifier[0]);

                // The exchange sends the stored request token with the verifier; any exception
                // here is caught and reported as failure.
                mAccessToken=mService.getAccessToken(mReqToken, verifier);

                success= true;

            } catch (Exception e) {
                
				e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

				// The sharer receives the access token, the service and the request token
				// together, and the activity then closes without setting a result.
				mLinkedinSharer.setLinkedindata(mAccessToken, mService, mReqToken);
				finish();
            } else {
                
            	AlertDialog.Builder ad = new AlertDialog.Builder(mContext);
            	ad.setTitle(Languages.getErrorTitle());
            	ad.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) 
	                {
	                    dialog.dismiss();
	                    // After an error the activity closes once the user has seen the dialog.
	                    LoginLinkedinActivity.this.finish();
	                }
            	});
                
            	ad.show();
            }
        }

    }

}
