/*
 * Shows a list of tweets in a ViewPager, one inflated page per tweet, opening at the tapped index.
 * Each page is styled with the section's detail fonts and colours. The navbar has a back button
 * and a reply button. The reply button reads the tweet on screen from the pager's current item and
 * opens TweetReplyActivity addressed to that tweet's author. Opening the reply screen and going
 * back each use their own slide animations.
 */
package com.obvizo.v2.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.utils.UiUtils;
import com.obvizo.v2.views.CommonNavbar;
import com.obvizo.v2.views.CommonNavbarButton;

import java.util.ArrayList;

/**
 * The tweets of a Twitter list, one page each, opened on the tapped one. Extras: "items" (the
 * ArrayList of GBTwitter), "selectedItem" (its index) and "sectionIndex" (the section id). The
 * navbar's reply button opens TweetReplyActivity addressed to the author of the tweet shown.
 */
public class TweetDetailActivity extends Activity {

	private ArrayList<GBTwitter> mTweets;
	private String mSectionId;
	private ViewPager mPager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gb_navbar_activity_base);
		// The "items" extra must be present, because getCount and the reply button read mTweets
		// with no null check.
		mTweets = getIntent().getParcelableArrayListExtra("items");
		// The section id arrives under the "sectionIndex" key, but the reply screen is given it
		// under "sectionId".
		mSectionId = getIntent().getStringExtra("sectionIndex");

		((ImageView) findViewById(R.id.main_background)).setImageDrawable(DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));
		CommonNavbar navbar = (CommonNavbar) findViewById(R.id.navbar);
		navbar.initUI(mSectionId, -1);
		navbar.addLeftButton(CommonNavbarButton.createBackButton(this, mSectionId), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		CommonNavbarButton reply = new CommonNavbarButton(this);
		reply.initUI(this, getString(R.string.tweet_reply), Settings.getGbsettingsNavbarButtoniconcolor(),
				DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsNavbarButtonbackgroundtextureImageUrl(mSectionId)),
				UiUtils.addOpacity(Settings.getGbsettingsSectionsNavbarButtonbackgroundcolor(mSectionId),
						Settings.getGbsettingsSectionsNavbarButtonbackgroundopacity(mSectionId)),
				null, CommonNavbarButton.CommonNavbarButtonType.ROUNDED, mSectionId, ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
		navbar.addRightButton(reply, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TweetDetailActivity.this, TweetReplyActivity.class);
				intent.putExtra("sectionId", mSectionId);
				// The author is read when the button is tapped. mPager is only assigned further
				// down in onCreate, and a tap can only come after onCreate returns.
				intent.putExtra("destinataire", mTweets.get(mPager.getCurrentItem()).getAuthorAccount());
				startActivity(intent);
				// The reply screen slides up from the bottom while this one stays in place.
				overridePendingTransition(R.anim.swipe_in_bottom_to_top, R.anim.stay_animation);
			}
		});

		mPager = new ViewPager(this);
		// The pager is built in code, so it gets a resource id, which the view system uses to save
		// and restore its state.
		mPager.setId(R.id.tweet_detail_pager);
		((ViewGroup) findViewById(R.id.main_content)).addView(mPager);
		mPager.setAdapter(new TweetsAdapter());
		// Passing false jumps straight to the tapped tweet with no scroll animation. With no
		// "selectedItem" extra, the pager opens on the first tweet.
		mPager.setCurrentItem(getIntent().getIntExtra("selectedItem", 0), false);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// This is set after super.onBackPressed, which finishes the activity, so the left-to-right
		// slide replaces the default exit animation.
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}

	/** One page per tweet, styled with the section's detail fonts. */
	private class TweetsAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTweets.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object is the view itself, because instantiateItem returns the inflated
			// page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			GBTwitter tweet = mTweets.get(position);
			// The page is inflated with attachToRoot false, so that it is added to the container
			// only once, by the addView below.
			View page = getLayoutInflater().inflate(R.layout.tweet_detail_page, container, false);
			page.findViewById(R.id.tweet_detail_content).setBackgroundColor(UiUtils.addOpacity(
					Settings.getGbsettingsSectionDetailListbackgroundcolor(mSectionId), Settings.getGbsettingsSectionDetailListbackgroundopacity(mSectionId)));
			DataManager.instance().loadItemImage(tweet.getLargeThumbnail(), (ImageView) page.findViewById(R.id.tweet_detail_thumbnail),
					DataManager.instance().getSettingsBitmap(Settings.getGbsettingsSectionsDefaultthumbImageUrl(mSectionId)));
			style((TextView) page.findViewById(R.id.tweet_detail_author), tweet.getAuthorAccount(), Settings.getGbsettingsSectionDetailTitlefontUrl(mSectionId),
					Settings.getGbsettingsSectionDetailTitlefontSize(mSectionId), Settings.getGbsettingsSectionDetailTitlefontColor(mSectionId));
			style((TextView) page.findViewById(R.id.tweet_detail_text), tweet.getContent(), Settings.getGbsettingsSectionDetailTextfontUrl(mSectionId),
					Settings.getGbsettingsSectionDetailTextfontSize(mSectionId), Settings.getGbsettingsSectionDetailTextfontColor(mSectionId));
			style((TextView) page.findViewById(R.id.tweet_detail_date), tweet.getPostedOnString() + " · " + tweet.getAgoString(),
					Settings.getGbsettingsSectionDetailSubtitlefontUrl(mSectionId), Settings.getGbsettingsSectionDetailSubtitlefontSize(mSectionId),
					Settings.getGbsettingsSectionDetailSubtitlefontColor(mSectionId));
			container.addView(page);
			return page;
		}

		private void style(TextView view, String text, String fontUrl, int size, int color) {
			view.setText(text);
			view.setTypeface(DataManager.instance().getTypeface(fontUrl));
			// setTextSize(float) takes scaled pixels, so the size from the settings is treated as
			// sp.
			view.setTextSize(size);
			view.setTextColor(color);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the page view that instantiateItem returned, so removing it undoes
			// that addView.
			container.removeView((View) object);
		}
	}
}
