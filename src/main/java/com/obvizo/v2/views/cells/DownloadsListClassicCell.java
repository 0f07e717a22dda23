/*
 * Shows one downloads-list row for a video or sound item and, while that item sits in the download
 * queue, keeps its progress bar current. initUI must run first: it binds the views for the chosen
 * thumbnail side, sizes the thumbnail and styles both texts. refresh then fills the row and asks
 * GBDownloadManager for the item's queue reference. When there is one, refreshProgressBar reads
 * the progress and schedules itself again on the cell's Timer. mReferenceIfDownload is the state
 * that refresh and the polling chain share.
 */
package com.obvizo.v2.views.cells;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants.SeparatorType;
import com.obvizo.v2.data.SettingsConstants.ThumbFormat;
import com.obvizo.v2.data.SettingsConstants.ThumbPosition;
import com.obvizo.v2.data.downloads.GBDownloadManager;
import com.obvizo.v2.models.GBItem;
import com.obvizo.v2.models.GBSound;
import com.obvizo.v2.models.GBVideo;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadsListClassicCell extends CommonCell {
	
	public ImageView mIcon;
	public ImageView mIconLogo;
	protected TextView mTitle;
	protected TextView mSubtitle;
	public ViewGroup mIconContainer;
	protected boolean mShowInfos;
	protected int mCesureOffset;
	
	private ViewGroup mProgressContainer;
	private ProgressBar mProgressBar;
	/**
	 * One named timer thread per cell; every progress poll for this row runs on it.
	 */
	private Timer mTimer = new Timer("progress");
	/**
	 * Queue reference currently polled for this row, or -1 when the row shows no queued download.
	 */
	private long mReferenceIfDownload = -1;
	
	/**
	 * Kept so timer callbacks can post visibility changes through runOnUiThread.
	 */
	private Activity currentActivity;
	
	public DownloadsListClassicCell(Activity activity) {
		super(activity);
		
		// Inflates into mContent, which the CommonCell constructor provides.
		LayoutInflater.from(activity).inflate(R.layout.downloads_list_classic_cell, mContent, true);
		
		currentActivity = activity;
	}
	
	/**
	 * Must run before refresh, since it assigns mTitle, mSubtitle, mIcon, mIconLogo and the
	 * progress views that refresh uses.
	 */
	public void initUI(Context pContext, boolean pShowInfos, boolean pShowThumb, Typeface pTitleTypeface, int pTitleTextSize, int pTitleColor,
                       Typeface pSubtitleTypeface, int pSubtitleTextSize, int pSubtitleColor, int pCellBackgroundColor, ThumbFormat pThumbFormat, ThumbPosition pThumbPosition,
                       int pCesureOffset, int pSeparatorColor, SeparatorType pSeparatorType, int pPictureBorderColor) {
		
		super.initUI(pContext, pPictureBorderColor, pSeparatorType, pSeparatorColor);
		addCommonPadding();

		mTitle = (TextView)findViewById(R.id.download_title);
		mSubtitle = (TextView)findViewById(R.id.download_infos);

		// ThumbPosition.LEFT selects the left image, container and logo; any other position
		// selects the right ones.
		mIcon = (pThumbPosition == ThumbPosition.LEFT) ? (ImageView)findViewById(R.id.download_icon_left_image) : (ImageView)findViewById(R.id.download_icon_right_image);
		mIconContainer = (pThumbPosition == ThumbPosition.LEFT) ? (ViewGroup)findViewById(R.id.download_icon_left_container) : (ViewGroup)findViewById(R.id.download_icon_right_container);
		mIconLogo = (pThumbPosition == ThumbPosition.LEFT) ? (ImageView)findViewById(R.id.download_icon_left_logo) : (ImageView)findViewById(R.id.download_icon_right_logo);

		mShowInfos = pShowInfos;
		mCesureOffset = pCesureOffset;

		mProgressContainer = (ViewGroup)findViewById(R.id.download_progress_container);
		mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);

		this.setBackgroundColor(pCellBackgroundColor);
		
		// Sizes change only when the thumbnail is shown, and a format other than SQUARE or WIDE
		// keeps the container's current width and height.
		ViewGroup.LayoutParams params = mIconContainer.getLayoutParams();
		if(pShowThumb) {
			mIconContainer.setVisibility(View.VISIBLE);
			switch(pThumbFormat) {
			case SQUARE :
				params.width = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_square_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_square_h);
				break;

			case WIDE :
				params.width = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_rectangle_w);
				params.height = getResources().getDimensionPixelSize(R.dimen.downloads_classic_icon_rectangle_h);
				break;

			default : break;

			}
			mIconContainer.setLayoutParams(params);
		}
		
		mTitle.setTextColor(pTitleColor);
		mTitle.setTypeface(pTitleTypeface);
		mTitle.setTextSize(pTitleTextSize);
		
		mSubtitle.setTextColor(pSubtitleColor);
		mSubtitle.setTypeface(pSubtitleTypeface);
		mSubtitle.setTextSize(pSubtitleTextSize);
	}
	
	 public void refresh(GBItem pItem, Bitmap pDefaultIcon, boolean isDownloading) {
		 mTitle.setText(pItem.getTitle());

		 // Stays null for items that are neither GBVideo nor GBSound; the logo is then left as it
		 // was.
		 String imageUrl = null;

		 if(pItem instanceof GBVideo) {
			 imageUrl = ((GBVideo)pItem).getThumbnail();
			 mIconLogo.setImageResource(R.drawable.fav_video);
		 } else if(pItem instanceof GBSound) {
			 imageUrl = ((GBSound)pItem).getSmallThumbnail();			 
			 mIconLogo.setImageResource(R.drawable.fav_sound);
		 }
		 if(mShowInfos) {
			 mSubtitle.setText(pItem.getPostedOnString());
			 mSubtitle.setVisibility(View.VISIBLE);
		 } else {
			 mSubtitle.setVisibility(View.GONE);
		 }
		 DataManager.instance().loadItemImage(imageUrl, mIcon, pDefaultIcon);

		 long currentRef = GBDownloadManager.instance().getReferenceOfItemIfInQueue(pItem);
		 // A reused row may have been hidden for another item's failed download.
		 setVisibility(View.VISIBLE);
		 // -1 means the item is not queued. The progress bar is then hidden, and the reference of
		 // a download this reused row showed before is dropped, which ends its polling.
		 if(currentRef != -1) {
			 mProgressContainer.setVisibility(View.VISIBLE);
			 mReferenceIfDownload = currentRef;
			 refreshProgressBar();
		 } else {
			 mProgressContainer.setVisibility(View.GONE);
			 mReferenceIfDownload = -1;
		 }
	 }
	 
	 /**
	  * Progress codes: 100 makes the bar INVISIBLE so the row keeps its height, -2 hides the whole
	  * row (GONE), and -1 ends the chain with no change. Any other value updates the bar and
	  * queues another poll.
	  */
	 private void refreshProgressBar() {
		 final int progress = GBDownloadManager.instance().getDownloadProgress(mReferenceIfDownload);
		 if(progress == 100) {
			 currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressContainer.setVisibility(View.INVISIBLE);
				}
			});
			 mTimer.purge();
		 } else if(progress == -2) {
			 currentActivity.runOnUiThread(new Runnable() {
				 @Override
				 public void run() {
					 setVisibility(View.GONE);
				 }
			 });
			 mTimer.purge();
		 } else if(progress != -1) {
			 mProgressBar.setProgress(progress);
			 // Each poll schedules one one-shot task 800 ms later, so polling continues only while
			 // each result stays in the updating branch.
			 mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mTimer.purge();
					refreshProgressBar();
				}
			 }, 800);
		 }
	 }
		

}
