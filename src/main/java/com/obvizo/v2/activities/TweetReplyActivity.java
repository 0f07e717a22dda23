/*
 * Composes a tweet prefilled with a recipient address and posts it through the shared
 * TwitterSharer. onCreate reads the section id and "destinataire" extras, builds a navbar with
 * Cancel and Post buttons, and puts the recipient plus a space into the edit text. It also starts
 * a login when the sharer is not logged in. A text watcher keeps a remaining-character count, 140
 * minus the length with the first URL found counted as 24 characters, and Post checks that count
 * before starting the async share. The sharer reports back through tweetSuccessfull and
 * tweetError, which show dialogs. onStart reads mTwitterSharer set in onCreate, and on later
 * starts it warns and closes if login has not succeeded.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetReplyActivity extends Activity implements TwitterSharer.TwitterSharerListener {

	private static final String TAG = TweetReplyActivity.class.getSimpleName();
	/**
	 * Static, so one reference is shared across instances; onCreate assigns it before onStart
	 * reads it.
	 */
	private static TwitterSharer mTwitterSharer;
	
	private CommonNavbarButton buttonCancel;
	private CommonNavbarButton shareButton;
	private EditText messageToShareEditText;
	private TextView charCounter;
	/**
	 * Character budget used both by the counter display and by the Post check.
	 */
	private final int NB_MAX_CHAR_FOR_SHARING = 140;
	/**
	 * Remaining characters; a negative value means the text is over the budget. It is set in
	 * onCreate and recomputed in afterTextChanged.
	 */
	private int mCurrentNbChars;
	/**
	 * Stays false until the first onStart ends, so the not-logged-in dialog is skipped on the
	 * start that follows onCreate and only appears on later starts.
	 */
	private boolean mHaveActivityAlreadyLaunch;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

    	super.onCreate(savedInstanceState);
    	mHaveActivityAlreadyLaunch = false;
    	
    	// The intent must carry extras, because both keys below are read from them directly.
    	Bundle b = getIntent().getExtras();

    	String sectionId = b.getString("sectionId");
		String recipientAddress = b.getString("destinataire");
		
    	setContentView(R.layout.share_activity_tweet_reply);
    	//////////////////
    	//// NAVBAR ////
    	//////////////////
    	CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
    	navbar.initUI(sectionId, -1);
    	
    	//////////////////////////////
		//// UNDER NAVBAR IMAGE ( if there is no effect on the navbar) /////
		////////////////////////////// 
    	if(Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(sectionId)  == null && Settings.getGbsettingsSectionsNavbarBackgroundcolor(sectionId) == 0){
			// This block runs only when the navbar has neither an effect image nor a background
			// color; the section background image is then drawn under the navbar.
			ImageView underNavbar = (ImageView) findViewById(R.id.under_navbar);
			
			String imagePath = Settings.getGbsettingsSectionsBackgroundimageImageurl(sectionId);
			underNavbar.setImageDrawable(DataManager.getDefaultDrawable(imagePath, Settings.getGbsettingsBackgroundcolor()));

			if(imagePath != null){
				Matrix m;
				underNavbar.setScaleType(ImageView.ScaleType.MATRIX);

				m = underNavbar.getImageMatrix();
				// Scales the image so its width matches the screen. For example, a 540 px wide
				// image on a 1080 px screen gets 2.0 on both axes, which keeps its aspect ratio.
				float scale = (float) getResources().getDisplayMetrics().widthPixels / underNavbar.getDrawable().getIntrinsicWidth();
				
				m.setScale(scale, scale);
				
				underNavbar.setImageMatrix(m);
			}
    	}	
		
    	//// CANCEL BUTTON
    	String buttonTitle = Languages.getCancel();
    	String buttonTextureUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(sectionId);
    	int color = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(sectionId);
    	float alpha = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(sectionId);
    	color = UiUtils.addOpacity(color, alpha);
    	Drawable buttonDrawable = DataManager
    			.getDefaultDrawable(buttonTextureUrl, color);
    	
    	buttonCancel = new CommonNavbarButton(this);
    	buttonCancel.initUI(TweetReplyActivity.this, buttonTitle, Settings.getGbsettingsNavbarButtoniconcolor(),
    			DataManager.instance().getSettingsBitmap(buttonTextureUrl), color, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, sectionId, ViewGroup.LayoutParams.WRAP_CONTENT, true, false);
    	
    	navbar.addLeftButton(buttonCancel, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel closes the screen with a top-to-bottom slide.
				finish();
				overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
			}

		});


    	//// POST BUTTON
    	buttonTitle = Languages.getPostTitle();  
    	buttonDrawable = DataManager
    			.getDefaultDrawable(buttonTextureUrl, color);
    	
    	shareButton = new CommonNavbarButton(this);
    	shareButton.initUI(TweetReplyActivity.this, buttonTitle, Settings.getGbsettingsNavbarButtoniconcolor(),
    			DataManager.instance().getSettingsBitmap(buttonTextureUrl), color, null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, sectionId, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);    	
    	
    	navbar.addRightButton(shareButton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Post does nothing on empty text; over the budget it shows a toast, and otherwise
				// it starts the share.
				if (messageToShareEditText.getText().toString().length() != 0){
					if(mCurrentNbChars < 0){
						String messageLengthExceeded = Languages.getCommentIsTooLongXChar();
						// Here we replace the first occurrence of the regex [X] to the number of char set for sharing
						messageLengthExceeded = messageLengthExceeded.replaceFirst("\\[X\\]", String.valueOf(NB_MAX_CHAR_FOR_SHARING) );
						Toast.makeText(getApplicationContext(), messageLengthExceeded, Toast.LENGTH_SHORT).show();
					}
		    		else{	    			
		    			doUpdateStatus();
		    		}
				}
			}
		});
    	
    	//------------------------------------------//
    	//                MAIN CONTENT              //
    	//------------------------------------------//
        ////////////////////////////////
        //// MAIN BACKGROUND /////
        ////////////////////////////////
        ImageView background = (ImageView) findViewById(R.id.main_background);
        Drawable backgroundDrawable = DataManager.getDefaultDrawable(null, Color.WHITE);
        background.setImageDrawable(backgroundDrawable);
        
        //////////////////
    	/// EditText Content // 
    	//////////////////      	        
    	
        messageToShareEditText = (EditText)findViewById(R.id.edittext_sharing_message);
        // The prefill is set before the watcher is attached, so the counter below is computed by
        // hand once.
        messageToShareEditText.setText(recipientAddress + " ");
        // Detecting whenever the string changes
        messageToShareEditText.addTextChangedListener(textWatcher);
        

        
    	//-----------------------------------------//
    	//                CHARS CONTENT            //
    	//-----------------------------------------//
        charCounter = (TextView)findViewById(R.id.sharing_char_counter);
        String messageEditText = messageToShareEditText.getText().toString();
        // The initial count skips the URL rule. For example, "@bob " (5 chars) gives 140 - 5 =
        // 135.
        mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING - messageEditText.length();
        charCounter.setText(Integer.toString(mCurrentNbChars));
        
    	mTwitterSharer = TwitterSharer.getInstance();

        // Login begins at once when needed; onStart later checks the outcome.
        if (!mTwitterSharer.isLoggedOnTwitter()){
        	mTwitterSharer.doLoginToTwitter(TweetReplyActivity.this);
        }
        
    }

    @Override
	public void onStart() {
    	super.onStart();
    	GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking()){
			StatsManager.getInstance().startTracking();
		}
		
	    // Warns only on a start after the first one, for example when the screen comes back into
	    // view; OK closes the screen.
	    if (!mTwitterSharer.isLoggedOnTwitter()){
	    	if (mHaveActivityAlreadyLaunch)
	    	{
	    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(TweetReplyActivity.this);
				//Title
				alertDialog.setTitle(Languages.getAccountNotConnected());
				//OK button
				alertDialog.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {		
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						TweetReplyActivity.this.finish();
					}
				});
				alertDialog.show();
	    	}
		}
        mHaveActivityAlreadyLaunch = true;
		StatsManager.getInstance().startTrackingExternStats(this);
	}
    
    @Override
    public void onResume(){
    	super.onResume();
    	GBLog.i(TAG, "Arrived at onResume");
    	StatsManager.getInstance().trackPageView("TweetReply");
    }
	
    @Override
	public void onStop() {
    	GBApplication.decrementCounter();
    	if (GBApplication.getCounterStateForBackground()==0){
			StatsManager.getInstance().stopTracking();
    	}		
		StatsManager.getInstance().stopTrackingExternStats(this);
		super.onStop();
	}
    
    private void doUpdateStatus(){
    	String tweetText = messageToShareEditText.getText().toString();
        // Passes "tweetOrReply" and the text to the task; the outcome arrives later through the
        // listener callbacks on this activity.
        TwitterSharer.DoShareTwitterAsyncTask asyncTask = new TwitterSharer.DoShareTwitterAsyncTask(TweetReplyActivity.this);
        asyncTask.execute("tweetOrReply",tweetText);
    }
    
    
    /**
     * Returns the length of the first URL-like match, or 0 when there is none; m.group() after a
     * failed find throws IllegalStateException, which is caught here. Only the first match counts.
     */
    private int getLengthUrlRegex(String stringUrl){
    	int urlsLength = 0;
    	try{
	    	// Matches 2 to 256 URL-like characters, a dot, a 2 to 4 lowercase-letter suffix at a
	    	// word boundary, and an optional path.
	    	final String URL_REGEX = "([-a-zA-Z0-9@:%_\\+.~#?&//=]{2,256}\\.[a-z]{2,4}\\b(\\/?[-a-zA-Z0-9@:%_\\+.~#?&//=]*)?)";
	    	Pattern p = Pattern.compile(URL_REGEX);
	    	final Matcher m = p.matcher(stringUrl);
	    	m.find();
			urlsLength = m.group().length();
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	return urlsLength;
    }

    /**
     * Built with the instance, so it already exists when onCreate attaches it.
     */
    private TextWatcher textWatcher = new TextWatcher() {
    	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// A found URL counts as a fixed length instead of its real one
			String text = messageToShareEditText.getText().toString();
			// For example, a 60-char text holding a 30-char link gives 140 - 60 + 30 - 24 = 86;
			// with no link, urlsLength and countedUrlLength both stay 0.
			int urlsLength = getLengthUrlRegex(text);
			int countedUrlLength = 0;
			if(urlsLength != 0)
				countedUrlLength = 24;
			mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING - text.length() + urlsLength - countedUrlLength;
    		charCounter.setText(Integer.toString(mCurrentNbChars));
			
    		// We grey out the Share button if there is 0 characters
			if (text.length() != 0)
				shareButton.setEnabled(true);
			else
				shareButton.setEnabled(false);
		}
	};
    
    @Override
	public void tweetSuccessfull() {
    	// OK on the success dialog also closes the screen.
    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(TweetReplyActivity.this);
		//Title
		alertDialog.setTitle(Languages.getSuccessTitle());
		//OK button
		alertDialog.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				TweetReplyActivity.this.finish();
			}
		});
		alertDialog.show();
	}

	@Override
	public void tweetError() {
		// The error dialog only dismisses itself, leaving the screen and the text in place for
		// another try.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(TweetReplyActivity.this);
		//Title
		alertDialog.setTitle(Languages.getErrorTitle());
		//OK button
		alertDialog.setNeutralButton(getString(R.string.ok_string), new DialogInterface.OnClickListener() {		
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
}
