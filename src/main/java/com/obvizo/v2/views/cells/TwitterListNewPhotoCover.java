/*
 * Shows a Twitter profile header: a sharp cover image, a blurred copy of it, the avatar, the name,
 * the description, three counters and a follow button. initUI binds every view and must run before
 * the follow, opacity and parallax methods are used. A click on the button asks TwitterSharer
 * whether the account follows screenNameTarget, and the isFollow callback passes that answer
 * straight on to setFollow. followSuccessfull then redraws the button, and either success or an
 * error clears the isFollowInSetting guard. During scrolling the caller drives setAlphaBlurImage,
 * setOpacity and the parallax methods, and the getters hand it the inner views.
 */
package com.obvizo.v2.views.cells;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;
import com.nineoldandroids.view.ViewHelper;

public class TwitterListNewPhotoCover extends RelativeLayout implements TwitterSharer.TwitterFollowListener,TwitterSharer.TwitterSharerListener {

	private final static String TAG = TwitterListNewPhotoCover.class.getSimpleName();
	private ImageView backgroundCover;
	private ImageView backgroundCoverBlur;
	private RoundedImageView profileImage;
	private TextView username;
	private TextView description;
	private TextView followButton;
	/**
	 * Set while a follow request is in flight, so repeated clicks start no second request. Its
	 * answer, success or error, clears it.
	 */
	private boolean isFollowInSetting = false;
	/**
	 * Cleared by setOpacity once the avatar drawable reports a non-zero size, and set again when
	 * setOpacity runs before initUI has bound the button.
	 */
	private boolean isFirstTime = true;

	/**
	 * The "off" colours style the not-following look and the "on" colours the following look. All
	 * of them are copied from initUI arguments.
	 */
	private int mOnBackgroundColor;
	private int mOnTextColor;
	private int mOffBorderColor;
	private int mOffTextColor;
	private int iconBounds;
	private Drawable onIcon;
	private Drawable offIcon;

	private LinearLayout container;
	private LinearLayout banner;
	private String screenNameTarget;
	/**
	 * The last value given to setOpacity, starting fully opaque. setTwitterButtonUIState reapplies
	 * it, so changing the follow state does not undo the container's current fade.
	 */
	private float currentOpacity = 1;
	
	private RelativeLayout mainContainer;
	private RelativeLayout mainContainer2;

	/**
	 * Each constructor inflates the same layout into this view. Child views are only looked up
	 * later, in initUI.
	 */
	public TwitterListNewPhotoCover(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.twiiter_list_newphoto_cover_cell, this, true);
	}

	public TwitterListNewPhotoCover(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.twiiter_list_newphoto_cover_cell, this, true);
	}

	public TwitterListNewPhotoCover(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.twiiter_list_newphoto_cover_cell, this, true);
	}

	/**
	 * Called once per view. It binds the children, builds the follow button's state drawables,
	 * fills the texts, starts the three image loads, and finally shows the blur hidden and the
	 * button in its not-following look.
	 */
	@SuppressLint("NewApi")
	public void initUI(Context context, String backgroundPic,
			String profilePic, String userName, int userNameColor,
			Typeface usernameTypeFace, int usernameSize, String userDescription,
			int userDesciptionColor, Typeface userDescriptionTypeFace,
			int userDescriptionSize, String nbTweets, String nbFollowers,
			String nbFollowing, int infosTextColor, Typeface infosTextTypeFace,
			int infosTextSize, int followBorderColor,
			int followBackgroundcolor, int followTextColor, int followingBackgroundColor,
			int followingTextColor, float profileCornerRadius, int defaultBackgroundColor, String screenName) {

		screenNameTarget = screenName;

		backgroundCover = (ImageView)findViewById(R.id.cover_pic);
		backgroundCoverBlur = (ImageView)findViewById(R.id.cover_pic_blur);
		profileImage = (RoundedImageView)findViewById(R.id.profile_pic);
		username = (TextView)findViewById(R.id.user_name);
		description = (TextView)findViewById(R.id.user_description);

		TextView tweetsNb = (TextView)findViewById(R.id.tweets_nb);
		TextView tweetsString = (TextView)findViewById(R.id.tweets_str);

		TextView followersNb = (TextView)findViewById(R.id.followers_nb);
		TextView followersString = (TextView)findViewById(R.id.followers_str);


		TextView followingNb = (TextView)findViewById(R.id.following_nb);
		TextView followingString = (TextView)findViewById(R.id.following_str);

		container = (LinearLayout) findViewById(R.id.container);
		banner = (LinearLayout) findViewById(R.id.banner);

		mainContainer = (RelativeLayout) findViewById(R.id.mainContainer);
		mainContainer2 = (RelativeLayout) findViewById(R.id.mainContainer2);

		mainContainer.setClipChildren(true);
		
		profileImage.setImageRadius(profileCornerRadius);



		mOffBorderColor = followBorderColor;
		mOffTextColor = followTextColor;
		mOnBackgroundColor = followingBackgroundColor;
		mOnTextColor = followingTextColor;

		followButton = (TextView)findViewById(R.id.follow_button);
		followButton.setTypeface(usernameTypeFace);
		// The icon is square and fits inside the button's padding: with a 40px button and 8px
		// padding it is 40 - 16 = 24px.
		iconBounds = getResources().getDimensionPixelSize(R.dimen.twitter_newphoto_follow_button_h) - getResources().getDimensionPixelSize(R.dimen.common_padding) *2;

		// Each icon bitmap is built through UiUtils from a resource image and the matching state's
		// text colour, so the icon follows the text colour of its state.
		offIcon = new BitmapDrawable(getResources(), 
				UiUtils.createTexturedOrColoredBitmap(
						DataManager.instance().getBitmapFromResources(R.drawable.twitter_follow_retina), null, mOffTextColor));
		onIcon = new BitmapDrawable(getResources(), 
				UiUtils.createTexturedOrColoredBitmap(
						DataManager.instance().getBitmapFromResources(R.drawable.twitter_check_following_icon), null, mOnTextColor));

		// Both drawable lists switch on state_selected. A negated state entry matches a button
		// that is not selected, so setSelected alone swaps the icon and the background.
		// setCompoundDrawables draws at the drawable's own bounds, which is why the bounds are set
		// here.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[] { -android.R.attr.state_selected }, offIcon);
		stateListDrawable.addState(new int[] { android.R.attr.state_selected }, onIcon);
		stateListDrawable.setBounds(0, 0, iconBounds, iconBounds);
		followButton.setCompoundDrawables(stateListDrawable, null, null, null);


		StateListDrawable backgroundStateListDrawable = new StateListDrawable();
		Drawable followBorder = getResources().getDrawable(R.drawable.follow_border);
		// A MULTIPLY filter tints the border resource with the off-state border colour.
		followBorder.setColorFilter(mOffBorderColor, PorterDuff.Mode.MULTIPLY);
		backgroundStateListDrawable.addState(new int[] { -android.R.attr.state_selected }, followBorder); 
		backgroundStateListDrawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(mOnBackgroundColor));

		// setBackground only exists from API 16; older devices need setBackgroundDrawable.
		if (Utils.hasJellyBean_API16()) {
			followButton.setBackground(backgroundStateListDrawable);
		}
		else {
			followButton.setBackgroundDrawable(backgroundStateListDrawable);                
		}
		// A fixed size in sp, independent of the size arguments.
		followButton.setTextSize(20);

		followButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {        
				// In the sandbox app a click only shows a toast and sends no Twitter request.
				if (GBApplication.isSandboxApp()) {
					Utils.showSandboxDisableFeatureToast();
				} else {
					twitterFollowingClick();
				}
			}
		});

		username.setText(userName);
		username.setTextSize(usernameSize);
		username.setTextColor(userNameColor);
		username.setTypeface(usernameTypeFace);

		description.setText(userDescription);
		description.setTextSize(userDescriptionSize);
		description.setTextColor(userDesciptionColor);
		description.setTypeface(userDescriptionTypeFace);

		tweetsNb.setText(nbTweets);
		// Counts are drawn 8 units larger than their labels, for example 20 against 12 when
		// infosTextSize is 12.
		tweetsNb.setTextSize(infosTextSize + 8);
		tweetsNb.setTextColor(infosTextColor);
		tweetsNb.setTypeface(infosTextTypeFace);

		tweetsString.setText(Languages.getTweetsString());
		tweetsString.setTextColor(infosTextColor);
		tweetsString.setTextSize(infosTextSize);
		tweetsString.setTypeface(infosTextTypeFace);

		followersNb.setText(nbFollowers);
		followersNb.setTextSize(infosTextSize + 8);
		followersNb.setTextColor(infosTextColor);
		followersNb.setTypeface(infosTextTypeFace);

		followersString.setText(Languages.getFollowers());
		followersString.setTextColor(infosTextColor);
		followersString.setTypeface(infosTextTypeFace);
		followersString.setTextSize(infosTextSize);

		followingNb.setText(nbFollowing);
		followingNb.setTextColor(infosTextColor);
		followingNb.setTextSize(infosTextSize + 8);
		followingNb.setTypeface(infosTextTypeFace);

		followingString.setText(Languages.getFollowing());
		followingString.setTextColor(infosTextColor);
		followingString.setTypeface(infosTextTypeFace);
		followingString.setTextSize(infosTextSize);

		backgroundCover.setBackgroundColor(defaultBackgroundColor);

		// The cover URL is loaded twice: once into the sharp view, and once with extra flag
		// arguments into the blur view that setAlphaBlurImage fades.
		DataManager.instance().loadItemImage(backgroundPic, backgroundCover, null);
		DataManager.instance().loadItemImage(profilePic, profileImage, null);
		DataManager.instance().loadItemImage(backgroundPic, backgroundCoverBlur, null, false, true, true);

		// The blur starts invisible and the button starts as "follow". Both image views are made
		// at least as wide as the screen.
		setAlphaBlurImage(0);
		setTwitterButtonUIState(false);
		backgroundCover.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
		backgroundCoverBlur.setMinimumWidth(getResources().getDisplayMetrics().widthPixels);
	}
	
	/**
	 * Sets the blur layer's alpha, where 0 hides it and 1 shows it fully. The null check makes a
	 * call before initUI a no-op. ViewHelper handles alpha on API levels without View.setAlpha.
	 */
	public void setAlphaBlurImage (float opacity) {
		if (backgroundCover != null) {
			ViewHelper.setAlpha(backgroundCoverBlur, opacity);
		}
		
	}

	/**
	 * Applies the selected state, which switches the icon and background, and fades the whole
	 * container rather than only the button.
	 */
	@SuppressLint("NewApi")
	private void setFollowButtonLayout(boolean state, float opacity) {

		followButton.setSelected(state);
		if (Utils.hasHoneycomb_API11()) {
			container.setAlpha(opacity);
		} else {
			ViewHelper.setAlpha(container, opacity);
		}
	}


	/**
	 * Sets the upper-cased label and text colour for the chosen state, then reapplies the state
	 * and the current opacity.
	 */
	private void setTwitterButtonUIState(boolean isFollowing) {
		if (isFollowing) {
			GBLog.i(TAG, "isFollowing");
			followButton.setText(Languages.getFollowing().toUpperCase());
			followButton.setTextColor(mOnTextColor);
			setFollowButtonLayout(true, currentOpacity);
		} else {
			GBLog.i(TAG, "not isFollowing");
			followButton.setText(Languages.getFollow().toUpperCase());
			followButton.setTextColor(mOffTextColor);
			setFollowButtonLayout(false, currentOpacity);
		}
	}
	
	
	/**
	 * The tweet callbacks of TwitterSharerListener have no effect in this view.
	 */
	@Override
	public void tweetSuccessfull() {
		// Do nothing
		
	}

	@Override
	public void tweetError() {
		// Do nothing
		
	}



	////////////////////////////// FOLLOW BUTTON////////////////////////////////
	private void twitterFollowingClick() {
		if (!isFollowInSetting) {
			GBLog.i(TAG, "twitterFollowing click");
			isFollowInSetting = true;
			TwitterSharer.getInstance().isFollowing(getContext(), screenNameTarget, this);
		}
	}

	/**
	 * Receives the isFollowing answer and passes it unchanged to setFollow. The guard stays set
	 * until setFollow reports back.
	 */
	@Override
	public void isFollow(boolean isFollow) {
		GBLog.i(TAG, "twitterFollowing");
		TwitterSharer.getInstance().setFollow(getContext(), screenNameTarget, this, isFollow);

	}

	@Override
	public void isFollowError(Exception e) {
		// The error callbacks log and end the request. The button keeps its state.
		if (e != null) {
			GBLog.i(TAG, "isFollowError " + e.getMessage());
		} else {
			GBLog.i(TAG, "isFollowError ");
		}
		isFollowInSetting = false;
	}

	/**
	 * The button takes the state that setFollow reports. Clearing the flag afterwards lets the
	 * next click through.
	 */
	@Override
	public void followSuccessfull(boolean setFollow) {
		GBLog.i(TAG, "followSuccessfull");
		setTwitterButtonUIState(setFollow);
		isFollowInSetting = false;
	}

	@Override
	public void followError(Exception e) {
		if (e != null) {
			GBLog.i(TAG, "followError " + e.getMessage());
		} else {
			GBLog.i(TAG, "followError ");
		}
		isFollowInSetting = false;
	}

	/**
	 * Stores the opacity and reapplies it while keeping the button's current selected state.
	 * Before initUI only the stored value changes, and initUI then applies it through
	 * setTwitterButtonUIState.
	 */
	public void setOpacity(float opacity) {
		currentOpacity = opacity;
		if (followButton != null) {
			if (isFirstTime && profileImage.getDrawable().getIntrinsicHeight() > 0 && profileImage.getDrawable().getIntrinsicWidth() > 0) {
				isFirstTime = false;
			}

			setFollowButtonLayout(followButton.isSelected(), opacity);

		} else {
			isFirstTime = true;
		}
	}
	
	
	/**
	 * Moves the container up at half the scroll speed. The cast binds to -scrolly before the
	 * integer division, so 101.6 becomes (int) -101.6 = -101, and -101 / 2 = -50.
	 */
	public void setParallax(float scrolly) {
		if (container != null) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
			params.topMargin= (int) -scrolly /2;
			container.setLayoutParams(params);
			container.requestLayout();
		}
	}
	
	/**
	 * Animates topMargin from the container's current top to +scrolly / 2 over 200 ms, writing
	 * each frame's value and requesting layout. It needs container, so it must only run after
	 * initUI.
	 */
	@SuppressLint("NewApi")
	public void setParallaxWithAnimation(float scrolly) {
	
		
        int initialY = container.getTop();
        int targetY = (int) scrolly /2;
        // animate from initialY to targetY
        ValueAnimator anim =
                ValueAnimator.ofInt(initialY, targetY);
        anim.setDuration(200);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (Integer)animation.getAnimatedValue();
                LayoutParams params = (RelativeLayout.LayoutParams)container.getLayoutParams();
    			params.topMargin = animatedValue;
    			container.requestLayout();
            }
        });
        anim.start();
		
	}
	
	/**
	 * The getters expose the inner views so the owner can move, fade or measure them.
	 */
	public View getContainer() {
		return container;
	}
	
	public View getBanner () {
		return banner;
	}
	
	
	
	public View getBackgroundImage() {
		return backgroundCover;
	}

	public View getBackgroundImageBlur() {
		return backgroundCoverBlur;
	}


	public View getMainContainer() {
		return mainContainer;
	}
	
	public View getMainContainer2() {
		return mainContainer2;
	}
}
