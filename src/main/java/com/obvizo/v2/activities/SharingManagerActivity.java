/*
 * Android screen where the user writes a message and posts it, with an article or app link, to the
 * social networks they select, or sends both by email. onCreate reads the intent extras, builds
 * the navbar, fills the message, link and title views, and hides network buttons whose network
 * lacks credentials. onStart sets the static per-network flags from each sharer's login state, and
 * onResume repaints the buttons from those flags. The share button calls doShare, which starts one
 * post per selected network. Each network reports back through a success or error callback, and
 * checkError closes the screen or lists the failures once every selected network has answered.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.facebook.Session;
import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.sharing.FacebookSharer;
import com.obvizo.v2.data.sharing.LinkedinSharer;
import com.obvizo.v2.data.sharing.TumblrSharer;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.data.stats.StatsManager;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SharingManagerActivity extends Activity implements FacebookSharer.FacebookSharerListener, LinkedinSharer.LinkedinSharerListener, TumblrSharer.TumblrSharerListener, TwitterSharer.TwitterSharerListener{

	private final static String TAG = SharingManagerActivity.class.getSimpleName();

	private String mItemId;
	private String mSectionId;
	/**
	 * Twitter-style budget. The remaining count is 140 minus the message length, plus the length
	 * of the first URL, minus 25 reserved characters, so the URL text itself costs nothing.
	 */
	private final int NB_MAX_CHAR_FOR_SHARING = 140;
	/**
	 * Characters still available, shown in charCounter. A negative value makes the share button
	 * show a "too long" toast instead of sharing.
	 */
	private int mCurrentNbChars;
	
	/** Views kept to update the UI **/
	private Button facebookSharing;
	private Button twitterSharing;
	private Button tumblrSharing;
	private Button linkedinSharing;
	private Button emailSharing;
	private CommonNavbarButton shareButton;
	private CommonNavbarButton buttonCancel;
	private EditText messageToShareEditText;
	private TextView titleTextView;
	private TextView linkToShareLinkTextView;
	private TextView charCounter;
	private ProgressDialog dialog;

	/**
	 * Number of selected networks, recounted by each refreshButtonsWhereToShare call; checkError
	 * compares the answers against it.
	 */
	private int nbOfActiveSharers=0;
	/**
	 * Reset by doShare and increased by each success callback.
	 */
	private int nbOfSharersSuccesfull=0;
	/**
	 * Display names of networks whose post failed. It is recreated by doShare and joined into the
	 * error dialog text.
	 */
	private ArrayList<String> socialNameError;

	private String titleArticle;

	/**
	 * Singletons fetched in onCreate. They are static so the static checkWhereUserIsConnected can
	 * use them, which requires onCreate to have run before onStart.
	 */
	private static FacebookSharer mFacebookSharer;
	private static TwitterSharer mTwitterSharer;
    private static TumblrSharer mTumblrSharer;
    private static LinkedinSharer mLinkedinSharer;

    /**
     * Static selection flags that outlive one activity instance. onStart sets them from login
     * state, and the network buttons toggle them.
     */
    private static boolean mFacebookWantToShare;
	private static boolean mTwitterWantToShare;
	private static boolean mTumblrWantToShare;
	private static boolean mLinkedinWantToShare;


	/**
	 * Listener to be notified when the text in the edittext changes
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/**
		 * We update the counter of the remaining characters for twitter
		 */
		@Override
		public void afterTextChanged(Editable s) {

			// Runs after every edit, so the counter tracks the text live.
			String message = messageToShareEditText.getText().toString();

			int urlLength = getLengthUrlRegex(message);
			int reservedChars = 25;

			// Example: a 60-character message containing a 20-character URL gives 140 - 60 + 20 -
			// 25 = 75 remaining.
			mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING-message.length()+urlLength-reservedChars;
			charCounter.setText(Integer.toString(mCurrentNbChars));
		}
	};

	/**
	 * Called when the activity is created.
	 * get all the parameters passed from the previous activity, and iniate the navbar and the background
	 */

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState); 

		// Expects the extras sectionIndex, articleTitle, articleURL and articleId. articleId must
		// be non-null because its length is read when sharing.
		Bundle bundle = getIntent().getExtras(); 
		mSectionId = bundle.getString("sectionIndex");
		titleArticle = bundle.getString("articleTitle");
		String urlArticle = bundle.getString("articleURL");

		mItemId = bundle.getString("articleId");

		setContentView(R.layout.share_activity);
		
		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(mSectionId, -1);

		// Only when the section navbar has neither an effect image nor a background color, the
		// section background is drawn under the navbar.
		if (Settings.getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(mSectionId) == null
				&& Settings.getGbsettingsSectionsNavbarBackgroundcolor(mSectionId) == 0)
		{
			ImageView underNavbar = (ImageView) findViewById(R.id.under_navbar);
			String bgURL =  Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId) ;
			underNavbar.setImageDrawable(DataManager.getDefaultDrawable(bgURL, Settings.getGbsettingsBackgroundcolor()));

			if (bgURL != null)
			{
				underNavbar.setScaleType(ImageView.ScaleType.MATRIX);
				Matrix matrix = underNavbar.getImageMatrix();
				// Scales the image to the screen width. Example: on a 1080 px wide screen, a 540
				// px wide drawable gets factor 2 on both axes.
				float scaleFactor =  (float) getResources().getDisplayMetrics().widthPixels / underNavbar.getDrawable().getIntrinsicWidth() ;
				matrix.setScale(scaleFactor, scaleFactor);
				underNavbar.setImageMatrix(matrix);
			}

		}

		String cancelTitle = Languages.getCancel();
		String backUrl = Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId);
		int buttonBackgroundColor = Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId);
		float opacity = Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId);
		buttonBackgroundColor = UiUtils.addOpacity(buttonBackgroundColor, opacity);
		DataManager.getDefaultDrawable(backUrl, buttonBackgroundColor);

		buttonCancel= new CommonNavbarButton(this);
		// The cancel button closes the screen with the same slide-down animation as the back key.
		buttonCancel.initUI(this, cancelTitle, Settings.getGbsettingsNavbarButtoniconcolor() , DataManager.instance().getSettingsBitmap(backUrl), buttonBackgroundColor,  null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED,mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT,true, false);

		navbar.addLeftButton(buttonCancel,new View.OnClickListener()
		{
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
			}  
		});
		
		String shareTitle = Languages.getShare();

		DataManager.getDefaultDrawable(backUrl, buttonBackgroundColor);

		shareButton = new CommonNavbarButton(this);
		shareButton.initUI(this, shareTitle, Settings.getGbsettingsNavbarButtoniconcolor(), DataManager.instance().getSettingsBitmap(backUrl), buttonBackgroundColor,  null,CommonNavbarButton.CommonNavbarButtonType.ROUNDED,mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT,false, true);

		navbar.addRightButton(shareButton, new View.OnClickListener() {
			public void onClick(View v) {

				// An empty message is ignored without feedback.
				if (messageToShareEditText.getText().toString().length()==0)
					return;

				if (mCurrentNbChars < 0) 
				{
					String toastMessage = Languages.getCommentIsTooLongXChar();
					// Replaces the first "[X]" placeholder in the localized text with the 140
					// limit.
					toastMessage = toastMessage.replaceFirst("\\[X\\]",String.valueOf(NB_MAX_CHAR_FOR_SHARING));

					Toast.makeText(getApplicationContext(), toastMessage,Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					doShare();
					// Stats are recorded only for a non-empty item id. They are recorded when
					// sharing starts, not when it succeeds.
					if (mItemId.length() !=0)
						StatsManager.getInstance().trackItemShared(mItemId, mSectionId, titleArticle);
				}
			}
		});

		ImageView background = (ImageView)findViewById(R.id.main_background);

		Drawable backgroundDrawable = DataManager.getDefaultDrawable(null, Color.WHITE);
		background.setImageDrawable(backgroundDrawable);


		// Using multi sharing. Recommend app case
		String textToShare = "";
		// Recommend-app mode replaces the article link with a download URL. A mobile URL that does
		// not contain the app base URL followed by "/" gets "/apiv3/download" appended. One that
		// does contain it, or a null or empty one, is replaced by the base URL plus
		// "/apiv3/download". The section share text, when present, becomes the initial message.
		if(Settings.getGbsettingsSectionsSharerecommendappurl(mSectionId)){
			urlArticle = Settings.getMobileUrl();

			if (urlArticle != null && urlArticle.length() != 0) {
				if(!urlArticle.contains(GBApplication.getAppBaseUrl()+"/")){  
					urlArticle += "/apiv3/download";
				} else {
					urlArticle = GBApplication.getAppBaseUrl() + "/apiv3/download";
				}
			} else {
				urlArticle = GBApplication.getAppBaseUrl() + "/apiv3/download";
			}
			if(Settings.getGbsettingsSectionsSharetext(mSectionId)!=null){
				textToShare =  Settings.getGbsettingsSectionsSharetext(mSectionId);
			}

		}

		messageToShareEditText = (EditText) findViewById(R.id.edittext_sharing_message);
		if (Settings.getGbsettingsSectionsIsrtl(mSectionId))
			messageToShareEditText.setGravity(Gravity.RIGHT);
		// The text is set before the watcher is attached, so the watcher does not fire for it.
		// That is why the counter is computed by hand further down.
		messageToShareEditText.setText(textToShare);
		messageToShareEditText.addTextChangedListener(textWatcher);
		
		linkToShareLinkTextView = (TextView) findViewById(R.id.sharing_link_link);
		linkToShareLinkTextView.setText(urlArticle);

		titleTextView = (TextView) findViewById(R.id.sharing_link_title);
		titleTextView.setText(titleArticle);

		charCounter = (TextView) findViewById(R.id.sharing_char_counter);

		facebookSharing = (Button) findViewById(R.id.facebook_state_for_sharing);
		// Each network button is hidden unless that sharer reports valid credentials with auth
		// enabled. The hidden buttons still get listeners and backgrounds later.
		if (!FacebookSharer.hasValidCredentialsAndAuthEnabled()) {
			facebookSharing.setVisibility(Button.GONE);
		}
		twitterSharing = (Button) findViewById(R.id.twitter_state_for_sharing);
		if (!TwitterSharer.hasValidCredentialsAndAuthEnabled()) {
			twitterSharing.setVisibility(Button.GONE);
		}

		tumblrSharing = (Button) findViewById(R.id.tumblr_state_for_sharing);
		if (!TumblrSharer.hasValidCredentialsAndAuthEnabled()) {
			tumblrSharing.setVisibility(Button.GONE);
		}

		linkedinSharing = (Button) findViewById(R.id.linkedin_state_for_sharing);
		if (!LinkedinSharer.hasValidCredentialsAndAuthEnabled()) {
			linkedinSharing.setVisibility(Button.GONE);
		}

		emailSharing = (Button) findViewById(R.id.email_for_sharing);
		emailSharing.setBackgroundResource(R.drawable.sharer_icon_mail_retina);

		emailSharing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Email bypasses the network flags and progress handling. It builds a plain-text
				// send intent from the current message and the displayed link.
				String message = messageToShareEditText.getText().toString();
				String link = ((TextView) findViewById(R.id.sharing_link_link)).getText().toString();

				String emailSubject = Languages.getDiscoverContent()+": " + message;
				String emailText= Languages.getContentSeemsInteresting()+":\n" + link;
				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);
				startActivity(emailIntent); 

			}
		});

		// Same formula as the text watcher, applied once to the initial text. Example: an empty
		// message gives 140 - 0 + 0 - 25 = 115.
		String message = messageToShareEditText.getText().toString();
		int urlLength = getLengthUrlRegex(message);
		int reservedChars = 25;
		mCurrentNbChars = NB_MAX_CHAR_FOR_SHARING-message.length()+urlLength-reservedChars;
		charCounter.setText(Integer.toString(mCurrentNbChars));

		// Must run before onStart, whose checkWhereUserIsConnected call dereferences these
		// sharers.
		mFacebookSharer = FacebookSharer.getInstance();
		mTwitterSharer = TwitterSharer.getInstance();
	    mTumblrSharer = TumblrSharer.getInstance();
	    mLinkedinSharer = LinkedinSharer.getInstance();
	}

	/**
	 * returns the length of the url in the message that will be shared
	 */
	private int getLengthUrlRegex(String text)
	{
		int length = 0;
		try
		{

			String motif = "(([hH][tT][tT][pP][sS]?):\\/\\/|[wW][wW][wW])[^ ,'\">\\]\\)<>?«»“”‘’\\n\\r]*[^\\. ,'\">\\]\\)«»“”‘’\\n\\r]*";
			Pattern p = Pattern.compile(motif);
			Matcher m = p.matcher(text);

			m.find();
			length = m.group().length();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return length;

	}


	@Override
	public void onStart()
	{
		super.onStart();
		// Shared counter of started screens. onStop decrements it and stops stats tracking when it
		// reaches zero, so tracking spans the whole time any screen is visible.
		GBApplication.incrementCounter();
		if (!StatsManager.getInstance().getIfStatManagerIsTracking())
			StatsManager.getInstance().startTracking();
		StatsManager.getInstance().startTrackingExternStats(this);
		// Re-reads login state on every start, so deselecting a network does not survive a stop
		// and start.
		checkWhereUserIsConnected();
	}
	
	/**
	 * Called every onResume of the Activity, lifecycle method
	 */
	@Override
	public void onResume() {
		super.onResume();
		GBLog.i(TAG,"Arrived at onResume");
		// Runs after onStart has set the flags, so the buttons reflect current login state.
		refreshButtonsWhereToShare();

		
		StatsManager.getInstance().trackPageView("SharingDetail");
		// Facebook app events are activated only when Facebook credentials are valid.
		if (FacebookSharer.hasValidCredentials()) {
			AppEventsLogger.activateApp(this, getString(R.string.app_id_facebook));
		}
	}

	@Override
	public void onStop()
	{
		GBApplication.decrementCounter();
		if (GBApplication.getCounterStateForBackground() == 0)
			StatsManager.getInstance().stopTracking();
		StatsManager.getInstance().stopTrackingExternStats(this);

		super.onStop();
	}

	/**
	 * Checks if the user is logged at each social network and set the corresponding flags (mFacebookWantToShare...)
	 */
	private static void checkWhereUserIsConnected() {
		
		// Each flag simply mirrors whether the user is logged in to that network.
		if (mFacebookSharer.isLoggedOnFacebook())
			mFacebookWantToShare = true;
		else
			mFacebookWantToShare = false;
		if (mTwitterSharer.isLoggedOnTwitter())
			mTwitterWantToShare = true;
		else
			mTwitterWantToShare = false;
		if (mTumblrSharer.isLoggedOnTumblr())
			mTumblrWantToShare = true;
		else
			mTumblrWantToShare = false;
		if (mLinkedinSharer.isLoggedOnLinkedin())
			mLinkedinWantToShare = true;
		else
			mLinkedinWantToShare = false;
	}

	/**
	 * Refresh the aspect of social networks button
	 */
	private void refreshButtonsWhereToShare() {

		// The count is rebuilt from the flags. The share button is disabled when no network is
		// selected.
		nbOfActiveSharers=0;
		GBLog.i(TAG,"checkForWhoIsLoggedInAndWantToShare");

		//Twitter
		if (mTwitterWantToShare) {
			twitterSharing.setBackgroundResource(R.drawable.sharer_icon_twitter_on);
			nbOfActiveSharers++;

			// Tapping a selected network deselects it. The repaint then swaps in the "off"
			// listener.
			twitterSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTwitterWantToShare = false;
					refreshButtonsWhereToShare();
				}
			});
		} else {
			twitterSharing.setBackgroundResource(R.drawable.sharer_icon_twitter_off);

			twitterSharing.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Selects Twitter only when an access token exists. Otherwise it starts the
					// login, and the repaint right after still shows the button off.
					if (mTwitterSharer.getTwitterAccessToken() != null) {
						mTwitterWantToShare = true;
					}
					else {
						mTwitterSharer.doLoginToTwitter(SharingManagerActivity.this);
					}
					refreshButtonsWhereToShare();

				}
			});

		}

		//Tumblr
		if (mTumblrWantToShare) {
			tumblrSharing.setBackgroundResource(R.drawable.sharer_icon_tumblr_on);
			nbOfActiveSharers++;
			// The Tumblr sharer is given this activity as its context whenever Tumblr is selected.
			mTumblrSharer.setContext(this);
			tumblrSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mTumblrWantToShare = false;
					refreshButtonsWhereToShare();
				}
			});
		} else {
			tumblrSharing.setBackgroundResource(R.drawable.sharer_icon_tumblr_off);
			tumblrSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (mTumblrSharer != null) {
						// Without a token it starts the Tumblr login, which reports back through
						// updateUIAfterTumblrLogin. With a token it selects Tumblr and lets the
						// user pick a blog.
						if (mTumblrSharer.getTumblrAccessToken() == null)
							mTumblrSharer.doLoginToTumblr(SharingManagerActivity.this, SharingManagerActivity.this);
						else {
							mTumblrWantToShare = true;
							TumblrSharer.chooseBlog();
						}
					}
					refreshButtonsWhereToShare();
				}
			});

		}
		//Linkedin
		if (mLinkedinWantToShare) {
			linkedinSharing.setBackgroundResource(R.drawable.sharer_icon_linkedin_on);
			nbOfActiveSharers++;

			linkedinSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mLinkedinWantToShare = false;
					refreshButtonsWhereToShare();
				}
			});
		} else {
			linkedinSharing.setBackgroundResource(R.drawable.sharer_icon_linkedin_off);

			linkedinSharing.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Same pattern as Twitter. There is no LinkedIn login callback here, so the
					// flag follows the login on the next onStart.
					if (mLinkedinSharer.getLinkedinAccessToken() != null) {
						mLinkedinWantToShare = true;
					}
					else {
						mLinkedinSharer.doLoginToLinkedin(SharingManagerActivity.this);
					}

					refreshButtonsWhereToShare();

				}
			});

		}

		//Facebook
		if (mFacebookWantToShare) {
			facebookSharing.setBackgroundResource(R.drawable.sharer_icon_facebook_on);
			nbOfActiveSharers++;
			facebookSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mFacebookWantToShare = false;
					refreshButtonsWhereToShare();
				}
			});
		} else {
			facebookSharing.setBackgroundResource(R.drawable.sharer_icon_facebook_off);

			facebookSharing.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Facebook is tested by login state rather than token. Its login reports back
					// through updateUIAfterFacebookLogin.
					if (!mFacebookSharer.isLoggedOnFacebook()) {
						mFacebookSharer.doLoginFacebookUsingSharerStatusCallback(SharingManagerActivity.this, SharingManagerActivity.this);
					}else {
						mFacebookWantToShare = true;
					}
					refreshButtonsWhereToShare();
				}
			});
		}

		if(nbOfActiveSharers==0)
			shareButton.setEnabled(false);
		else
			shareButton.setEnabled(true);

	}

	/**
	 * Shares the message and the link on every selected social network
	 */
	private void doShare() {

			// Counters are reset per attempt, so a retry after a partial failure starts a fresh
			// tally.
			nbOfSharersSuccesfull=0;
			socialNameError = new ArrayList<String>();
			socialNameError.clear();
	
			// Stays visible until checkError sees an answer from every selected network.
			dialog = new ProgressDialog(this);
			dialog.setMessage(Languages.getPullToRefreshLoading());
			dialog.show();
	
			String message = messageToShareEditText.getText().toString();
			String link = (String) ((TextView) findViewById(R.id.sharing_link_link)).getText();
	
			if (mFacebookWantToShare) {
				// Facebook is called directly. The other three run in async tasks, all receiving
				// the message and the link joined by one space.
				mFacebookSharer.doShareFacebook(message, link, this);
			}
	
			if (mTwitterWantToShare) {
	
				TwitterSharer.DoShareTwitterAsyncTask asyncTask = new TwitterSharer.DoShareTwitterAsyncTask(this);
				// The Twitter task takes an extra first argument, "tweetOrReply", before the text.
				asyncTask.execute(new String[] { "tweetOrReply", message + " " + link });
			}
	
			if (mTumblrWantToShare) {
	
				TumblrSharer.DoShareTumblrAsyncTask asyncTask = new TumblrSharer.DoShareTumblrAsyncTask(this);
				asyncTask.execute(new String[] { message + " " + link });
			}
	
			if (mLinkedinWantToShare) {
				LinkedinSharer.DoShareLinkedinAsyncTask asyncTask = new LinkedinSharer.DoShareLinkedinAsyncTask(this);
				asyncTask.execute(new String[] { message + " " + link});
			}
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Facebook session so a login started here can complete. Request
		// code 100 with a non-cancelled result, while logged in, triggers a permission check.
		Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		if (requestCode == 100) {
			if (resultCode != RESULT_CANCELED && FacebookSharer.getInstance().isLoggedOnFacebook()) {
				GBLog.d(TAG, "Reauthorizing...");
				FacebookSharer.getInstance().checkForPermissions();
			}
		}
	}

	@Override
	public void onBackPressed() {

		finish();
		overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
	}

	/*****
	 * 
	 * Listener interface for Facebook sharing refresh UI
	 * 
	 *****/

	@Override
	public void updateUIAfterFacebookLogin() {
		// After a Facebook login, all flags are re-read and the buttons repainted, so the newly
		// logged-in network becomes selected.
		checkWhereUserIsConnected();
		refreshButtonsWhereToShare();
	}

	/*****
	 * 
	 * Listener interface for Twitter sharing refresh UI
	 * 
	 *****/

	@Override
	public void tweetSuccessfull() {
		GBLog.i(TAG,"tweetSuccessfull ");

		// Success callbacks only count. checkError decides whether everything has answered.
		nbOfSharersSuccesfull++;
		checkError();
	}

	@Override
	public void tweetError() {

		GBLog.i(TAG,"tweetError ");
		// Error callbacks record the network name shown later in the error dialog.
		socialNameError.add("Twitter");
		checkError();
	}

	/**
	 * Once every active sharer has answered, closes the screen or lists the networks that failed
	 */
	private void checkError(){
		GBLog.i(TAG,"nbOfActiveSharers "+nbOfActiveSharers);
		GBLog.i(TAG,"nbOfSharersSuccesfull "+nbOfSharersSuccesfull);
		GBLog.i(TAG,"socialNameError.size "+socialNameError.size());

		// Acts only once successes plus failures equal the selected count. Example: with 3
		// selected, after 2 successes and one Twitter error the dialog is dismissed and an alert
		// shows "Twitter".
		if(nbOfActiveSharers==nbOfSharersSuccesfull+socialNameError.size()){
			dialog.dismiss();

			// The screen closes only when every network succeeded. Otherwise it stays open so the
			// user can retry.
			if(nbOfActiveSharers == nbOfSharersSuccesfull){
				finish();
				overridePendingTransition(0, R.anim.swipe_out_top_to_bottom);
			} else {
				String socialError = "";

				// Joins the names with ", " and no trailing separator, for example "Twitter,
				// Tumblr".
				for (int i=0;i<socialNameError.size();i++){
					if (i != socialNameError.size()-1){
						socialError += socialNameError.get(i)+", ";
					} else {
						socialError += socialNameError.get(i);

					}
				}

	
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setTitle(Languages.getErrorTitle());
				ad.setMessage(socialError);

				ad.setNeutralButton(getString(R.string.ok_string),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface errorDialog, int which) {
						errorDialog.dismiss();
					}
				}
						);
				ad.show();

			}
		}

	}

	/*****
	 * 
	 * Listener interface for Linkedin sharing refresh UI
	 * 
	 *****/

	@Override
	public void linkedinSuccessfull() {
		GBLog.i(TAG,"linkedinSuccessfull ");

		nbOfSharersSuccesfull++;
		checkError();
	}

	@Override
	public void linkedinError() {

		GBLog.i(TAG,"linkedinError ");
		socialNameError.add("Linkedin");
		checkError();
	}

	/*****
	 * 
	 * Listener interface for Tumblr sharing refresh UI
	 * 
	 *****/

	@Override
	public void tumblrSuccessfull() {
		GBLog.i(TAG,"tumblrSuccessfull ");

		nbOfSharersSuccesfull++;
		checkError();
	}

	@Override
	public void tumblrError() {

		GBLog.i(TAG,"tumblrError ");
		socialNameError.add("Tumblr");
		checkError();
	}

	@Override
	public void updateUIAfterTumblrLogin() {
		// Same refresh as after a Facebook login: re-read login state, then repaint and recount.
		checkWhereUserIsConnected();
		refreshButtonsWhereToShare();
	}

	/**
	 * Facebook success and error use the same accounting as the other networks' callbacks.
	 */
	public void facebookShareSuccessfull() {
		GBLog.i(TAG,"facebookSuccessfull ");

		nbOfSharersSuccesfull++;
		checkError();
	}

	public void facebookShareError(){
		GBLog.i(TAG,"facebookError ");
		socialNameError.add("Facebook");
		checkError();
	}
}
