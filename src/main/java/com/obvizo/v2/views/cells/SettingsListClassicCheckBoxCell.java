/*
 * Builds a settings row with a label and a checkbox, used either as a toggle for an external
 * sharing service or as a push-notification toggle. The row is built with an Activity, then one of
 * the init methods styles the label. The extern-services init also stores the label text as the
 * service key, adds that service's icon and wires click listeners that log in when the box ends up
 * checked and log out when it ends up unchecked. setOnPressPushButtonListener wires the same
 * two-listener pattern to push registration instead. Facebook login receives statusCallback, which
 * checks the box once the session opens.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.SessionState;
import com.geonews.tv.R;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;

/**
 * Cell represents a cell who has a checkbox on the right 
 */

public class SettingsListClassicCheckBoxCell extends RelativeLayout {

	private TextView mTextView;
	private CheckBox mCheckBox;
	private Activity mActivity;
	/**
	 * Label text from initUIForExternServicesAndSetOnClickListener; login and logout compare it
	 * with the service strings, so it is null until that init runs and must be set before any
	 * click reaches them.
	 */
	private String mExternService;
	
	/**
	 * Matching against these is exact and case-sensitive (contentEquals), so label text that
	 * matches none of them gets no icon, and its clicks toggle the box without logging in or out.
	 */
	public static String FACEBOOK_STRING = "Facebook";
	public static String TWITTER_STRING = "Twitter";
	public static String TUMBLR_STRING = "Tumblr";
	public static String LINKEDIN_STRING = "Linkedin";
	public Session.StatusCallback statusCallback = new SessionStatusCallback();
	
	
	public SettingsListClassicCheckBoxCell(Context context, Activity activity) {
		super(context);
		
		// attachToRoot is true, so the layout's children become children of this RelativeLayout,
		// which is why findViewById on this finds them straight away.
		LayoutInflater.from(context).inflate(R.layout.settings_list_classic_extern_services_cell, this, true);
		
		mTextView = (TextView)findViewById(R.id.settings_classic_textview);
		mCheckBox = (CheckBox)findViewById(R.id.settings_classic_checkbox);
		
		mActivity = activity;
	}
	
	public void initUIForExternServicesAndSetOnClickListener(String buttonText, int stringColor, Typeface stringTypeface, int stringSize,
															 int backgoundColor){
		
		// initTextViewText returns the same view it was given, so this reassignment keeps
		// mTextView pointing at the same widget.
		mTextView = initTextViewText(mTextView, buttonText, stringColor, stringTypeface, stringSize);
		mExternService = buttonText;
		
		Drawable image;
		if (buttonText.contentEquals(FACEBOOK_STRING)){
			
			image = this.getResources().getDrawable(R.drawable.settings_icon_facebook_retina); 
			// setCompoundDrawables draws with the drawable's current bounds, so the bounds must be
			// set first; sizes are given in dp and converted, e.g. 15 x 25 dp for Facebook.
			image.setBounds ( 0 , 0 , convertDipToPixels(15) , convertDipToPixels(25));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(15));
			mTextView.setCompoundDrawables (image , null, null , null); 
			
		} else if (buttonText.contentEquals(TWITTER_STRING)){
			
			image = this.getResources().getDrawable(R.drawable.settings_icon_twitter_retina);
			image.setBounds ( 0 , 0 , convertDipToPixels(20) , convertDipToPixels(18));
			mTextView.setCompoundDrawablePadding(convertDipToPixels(10));
			mTextView.setCompoundDrawables (image , null, null , null); 
			
		} else if (buttonText.contentEquals(TUMBLR_STRING)){
			
			image = this.getResources().getDrawable(R.drawable.settings_icon_tumblr_retina);
			image.setBounds ( 0 , 0 , convertDipToPixels(15) , convertDipToPixels(25)); 
			mTextView.setCompoundDrawablePadding(convertDipToPixels(20));
			mTextView.setCompoundDrawables (image , null, null , null); 
			
		} else if (buttonText.contentEquals(LINKEDIN_STRING)){
			
			image = this.getResources().getDrawable(R.drawable.settings_icon_linkedin_retina);
			image.setBounds ( 0 , 0 , convertDipToPixels(20) , convertDipToPixels(20)); 
			mTextView.setCompoundDrawablePadding(convertDipToPixels(20));
			mTextView.setCompoundDrawables (image , null, null , null); 
				
		}
		// Click handling is installed only here, so rows set up with initUIForSimpleCheckBoxes
		// have no listeners until the caller adds some, such as setOnPressPushButtonListener.
		setOnTheRightClickListener(); 
		setBackgroundColor(backgoundColor);
		
	}
	
	public void initUIForSimpleCheckBoxes(String buttonText, int stringColor, Typeface stringTypeface, int stringSize,
			 							  int backgoundColor){
	
		mTextView = initTextViewText(mTextView, buttonText, stringColor, stringTypeface, stringSize);
		
		setBackgroundColor(backgoundColor);
	}
	
	private TextView initTextViewText(TextView textView, String text, int stringColor, Typeface stringTypeface, int stringSize){
		
		textView.setText(text);
		textView.setTextColor(stringColor);
		// The int is taken in scaled-pixel (sp) units, so text grows with the user's font scale.
		textView.setTextSize(stringSize);
		textView.setTypeface(stringTypeface);
		return textView;
	}
	
	private void setOnTheRightClickListener(){
		
		OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View currentView) {
				// A tap on the row does not reach the checkbox, so this listener flips the box
				// itself and then acts on its new state; the checkbox's own listener does not
				// toggle, because a CheckBox has already changed state before its click listener
				// runs.
				mCheckBox.toggle();
				if (mCheckBox.isChecked()){
					loginTotheSelectedService();
				} else {
					logoutFromTheSelectedService();
				}
					
			}
		};
		
		
		OnClickListener checkBoxListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View currentView) {
				
				if (mCheckBox.isChecked()){
					loginTotheSelectedService();
				} else {
					logoutFromTheSelectedService();
				}
					
			}
		};
		
		setOnClickListener(clickListener);
		mCheckBox.setOnClickListener(checkBoxListener);
		
	}
	
	public void setOnPressPushButtonListener(){
		
		OnClickListener clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View currentView) {
				mCheckBox.toggle();
				if (mCheckBox.isChecked())
					StatsManager.getInstance().registerDeviceForPush(false);
				else
					StatsManager.getInstance().unregisterDeviceForPush();
				
				// Shown after every toggle in either direction.
				Toast.makeText(currentView.getContext(), Languages.getChangeWillTakeEffect(), Toast.LENGTH_SHORT).show();
			}
		};
		
		
		OnClickListener checkBoxListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View currentView) {
				
				if (mCheckBox.isChecked())
					StatsManager.getInstance().registerDeviceForPush(false);
				else
					StatsManager.getInstance().unregisterDeviceForPush();
				
				Toast.makeText(currentView.getContext(), Languages.getChangeWillTakeEffect(), Toast.LENGTH_SHORT).show();
					
			}
		};
		
		
		setOnClickListener(clickListener);
		mCheckBox.setOnClickListener(checkBoxListener);
	}
	
    private int convertDipToPixels(int dips) {
        // Scales by the screen density; e.g. at density 2.0, 15 dp gives 30 px, and the cast drops
        // any fraction.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips, getResources().getDisplayMetrics());
    }
  
	private void loginTotheSelectedService() {

		if (mExternService.contentEquals(FACEBOOK_STRING)) {
			FacebookSharer.getInstance().doLoginFacebook(mActivity, statusCallback);
		} else if (mExternService.contentEquals(TWITTER_STRING)) {

			TwitterSharer.getInstance().doLoginToTwitter(this.getContext());
		} else if (mExternService.contentEquals(LINKEDIN_STRING)) {
			
			LinkedinSharer.getInstance().doLoginToLinkedin(this.getContext());
		} else if (mExternService.contentEquals(TUMBLR_STRING)) {
			// Tumblr login is given null as its second argument.
			TumblrSharer.getInstance().doLoginToTumblr(this.getContext(), null);
		}
	}

	/**
	 * Every logout call gets mActivity, while login uses the view's context for every service
	 * except Facebook.
	 */
	private void logoutFromTheSelectedService() {

		if (mExternService.contentEquals(FACEBOOK_STRING)) {
			FacebookSharer.getInstance().doLogoutFacebook(mActivity);
		} else if (mExternService.contentEquals(TWITTER_STRING)) {

			TwitterSharer.getInstance().doLogoutFromTwitter(mActivity);
		} else if (mExternService.contentEquals(LINKEDIN_STRING)) {
			
			LinkedinSharer.getInstance().doLogoutFromLinkedin(mActivity);
		} else if (mExternService.contentEquals(TUMBLR_STRING)) {

			TumblrSharer.getInstance().doLogoutFromTumblr(mActivity);
		}
	}
	
	public CheckBox getServiceCheckBox(){
		
		return mCheckBox;
	}
	
	   /**
	    * Reacts only to the OPENED state: it clears the sharer's stored social user and checks the
	    * box, so the row reflects a login that finishes after the tap. Other states leave the box
	    * as it is, and setChecked does not fire the click listeners, so this does not start
	    * another login.
	    */
	   private class SessionStatusCallback implements Session.StatusCallback {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				if (state == SessionState.OPENED) {

					FacebookSharer.getInstance().setFBSocialUser(null);
					mCheckBox.setChecked(true);
				}
			}
		}
}
