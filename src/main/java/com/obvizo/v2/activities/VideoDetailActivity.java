package com.obvizo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants.NavbarEffect;
import com.obvizo.v2.data.SettingsConstants.TemplateType;
import com.obvizo.v2.fragments.video.VideoDetailBannerFragment;
import com.obvizo.v2.fragments.video.VideoDetailClassicFragment;
import com.obvizo.v2.models.GBVideo;
import com.obvizo.v2.utils.IntentUtils;
import com.obvizo.v2.views.CommonNavbarButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The pager over a section's videos. Extras: "items" (the GBVideo list), "selectedItem" (the page
 * opened) and "sectionIndex" (the section id). A page is VideoDetailBannerFragment when the
 * section's detail template is the banner one, else VideoDetailClassicFragment. The navbar has a
 * back button and, when the section enables sharing, a share button for the video on screen. The
 * detail templates name the subclasses; videos offer the same actions in all of them.
 * The players a page starts answer this activity (1: VideoPlayerActivity, 101: the YouTube
 * player): their results go on to the page on screen.
 */
public abstract class VideoDetailActivity extends DetailSwipeActivity {

	private static final int FONT_SIZE_DEFAULT = 15;

	private ArrayList<GBVideo> mVideos;
	private int mArticleTextSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		mSectionId = extras.getString("sectionIndex");
		mVideos = getIntent().getParcelableArrayListExtra("items");
		int size = Settings.getGbsettingsSectionDetailTextfontSize(mSectionId);
		mArticleTextSize = size == 0 ? FONT_SIZE_DEFAULT : size;

		getLayoutInflater().inflate(R.layout.video_detail_activity, mRootContainer, true);
		((ImageView) findViewById(R.id.main_background)).setImageDrawable(DataManager.getDefaultDrawable(
				Settings.getGbsettingsSectionsBackgroundimageImageurl(mSectionId), Settings.getGbsettingsSectionsBackgroundcolor(mSectionId)));
		initNavbar(R.id.navbar);
		if (Settings.getGbsettingsSectionDetailShareenabled(mSectionId)) {
			mNavbar.addRightButton(CommonNavbarButton.createShareButton(this, mSectionId), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GBVideo video = mVideos.get(mPager.getCurrentItem());
					IntentUtils.share(VideoDetailActivity.this, video.getTitle(), video.getUrl(), video.getId(), mSectionId);
				}
			});
		}
		mPager = (ViewPager) findViewById(R.id.video_detail_pager);
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(extras.getInt("selectedItem"));
	}

	@Override
	protected Fragment newFragment(int position) {
		GBVideo video = mVideos.get(position);
		if (Settings.getGbsettingsSectionDetailTemplate(mSectionId) == TemplateType.VIDEO_DETAIL_BANNER) {
			return new VideoDetailBannerFragment(mSectionId, video, mArticleTextSize, 0, null);
		}
		return new VideoDetailClassicFragment(mSectionId, video, mArticleTextSize, 0, null);
	}

	@Override
	protected int nbFragments() {
		return mVideos != null ? mVideos.size() : 0;
	}

	/** The text size of the pages while the user has chosen none: the section's, else 15. */
	public int getmArticleTextSize() {
		return mArticleTextSize;
	}

	/** A page scrolled from oldY to newY: with the HIDE effect the navbar goes up with the page. */
	public void onScroll(float oldY, float newY) {
		if (mNavbar.mNavbarEffect != NavbarEffect.HIDE) {
			return;
		}
		float height = getResources().getDimension(R.dimen.navbar_height);
		oldY = Math.max(0, Math.min(oldY, height));
		newY = Math.max(0, Math.min(newY, height));
		int width = getResources().getDisplayMetrics().widthPixels;
		int top = (int) -newY;
		int bottom = (int) (height - newY);
		mNavbar.getContainer().layout(0, top, width, bottom);
		mNavbar.getBackgroundImage().layout(0, top, width, bottom);
		mNavbar.checkNavBarLayout(bottom);
		mNavbar.setAspectScaleAnim(1 - oldY / height, 1 - newY / height);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 || requestCode == 101) {
			WeakReference<Fragment> page = mFragList.get(mPager.getCurrentItem());
			if (page != null && page.get() != null) {
				page.get().onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
	}
}
