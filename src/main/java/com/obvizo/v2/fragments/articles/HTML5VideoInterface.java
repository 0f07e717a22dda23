/*
 * Lets JavaScript in a WebView call viewVideo, which opens the full-screen video activity with the
 * given URL as the "player_url" extra.
 */
package com.obvizo.v2.fragments.articles;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.geonews.tv.R;
import com.obvizo.v2.activities.HTML5VideoFullScreenActivity;

public class HTML5VideoInterface {

    Activity mActivity;
    
    public HTML5VideoInterface(Activity activity) {
        mActivity = activity;
    }
    
    @JavascriptInterface
    public void viewVideo(String url) {
        
        // JavaScript interface methods run on a WebView background thread, so starting the
        // activity and its transition is posted to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.startActivity(new Intent(mActivity, HTML5VideoFullScreenActivity.class).putExtra("player_url", url));
                mActivity.overridePendingTransition(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left);
            }
        });
    }
    
}
