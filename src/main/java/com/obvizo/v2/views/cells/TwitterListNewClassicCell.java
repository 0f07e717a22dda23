/*
 * Shows one tweet in a classic list, on top of CommonCell2. The constructors inflate the tweet
 * layout into the base cell's cell_content container. initUI then looks up the views, applies
 * fonts and colors, and chooses between a fixed bird icon and a rounded photo thumbnail. refresh
 * fills the views from a GBTwitter, so initUI must run first because the view fields are assigned
 * only there. listener shows a success or error alert for tweet results.
 */
package com.obvizo.v2.views.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.data.sharing.TwitterSharer;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;

/**
 * Cell to integrate a twitter tweet to a classic list
 */

public class TwitterListNewClassicCell extends CommonCell2{
	
	private TextView mLabel;
	private TextView mDate;
	private TextView mAuthor;
	public RoundedImageView mThumbnail;
	
	/**
	 * Set in initUI; when false, refresh never loads an image and the thumbnail keeps the icon set
	 * in initUI.
	 */
	private boolean mShowPhoto;

	public TwitterListNewClassicCell(Context context) {
		super(context);
		
        // cell_content belongs to the base cell's layout, so it exists only after the super
        // constructor has run.
        ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_classic_cell, vg, true);
	}
	
	public TwitterListNewClassicCell(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);

        ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_classic_cell, vg, true);
	}
	
	public TwitterListNewClassicCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_classic_cell, vg, true);
	}
	
	public void initUI(Context context,Bitmap twitterIcon, Typeface labelTypeface, int labelSize, int labelColor, Typeface dateTypeface, int dateSize, int dateColor, int backgoundColor, 
			           int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, boolean showPhoto, final boolean isRtl, float cornerRadius){
		
		// The base class applies the border, divider style and separator color before this class
		// styles its own views.
		super.initUI(context, borderColor, divider, separatorColor);
		
		mShowPhoto = showPhoto;
		
		mLabel = (TextView) findViewById(R.id.twitter_label);
		mDate = (TextView) findViewById(R.id.twitter_date);
		mAuthor = (TextView) findViewById(R.id.twitter_author);
		mThumbnail = (RoundedImageView) findViewById(R.id.twitter_thumbnail);
		
		RelativeLayout contentDetail = (RelativeLayout) findViewById(R.id.content_detail);
		// Minimum height is the thumbnail width plus twice the common margin, so even a one-line
		// tweet leaves room for the square thumbnail with margin above and below.
		contentDetail.setMinimumHeight(this.getResources().getDimensionPixelOffset(R.dimen.twitter_new_photo_thumb_w) + this.getResources().getDimensionPixelOffset(R.dimen.twitter_photo_common_margin)*2);

		if(!showPhoto)
		{
			// Without a photo, the thumbnail's layout params are edited in place to a square of
			// the bird icon size, and the given icon bitmap is shown.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbnail.getLayoutParams();
			lp.height = context.getResources().getDimensionPixelSize(R.dimen.twitter_new_classic_bird_icon_w);
			lp.width = context.getResources().getDimensionPixelSize(R.dimen.twitter_new_classic_bird_icon_w);
			mThumbnail.setImageBitmap(twitterIcon);
		}
		else
		{
			// With a photo, only the corner radius is set here; the image itself arrives in
			// refresh.
			mThumbnail.setImageRadius(cornerRadius);
		}

		setBackgroundColor(backgoundColor);
		mAuthor.setTextColor(labelColor);
		mAuthor.setTypeface(labelTypeface);
		mAuthor.setTextSize(labelSize);
		mLabel.setTextColor(labelColor);
		mLabel.setTypeface(labelTypeface);
		mLabel.setTextSize(labelSize);
		mDate.setTextColor(dateColor);
		mDate.setTypeface(dateTypeface);
		mDate.setTextSize(dateSize);
		
		if (isRtl){
						
			// Only the tweet text is right-aligned for RTL; the author and date keep their layout
			// gravity.
			mLabel.setGravity(Gravity.RIGHT);
		}
	}
	
	public void refresh(GBTwitter tweet, Bitmap defaultBitmap)
	{	
		mLabel.setText(tweet.getContent()); 
		// Uses getAgoString for the date text.
		mDate.setText(tweet.getAgoString());
		mAuthor.setText(tweet.getAuthorAccount());	
		
		if(mShowPhoto)
		{
			// Loads the tweet's large thumbnail into the view, passing defaultBitmap along to the
			// loader.
			DataManager.instance().loadItemImage(tweet.getLargeThumbnail(), mThumbnail, defaultBitmap);
		}		
	}
	
	/**
	 * Both callbacks build an alert on the cell's context with a localized title and a single OK
	 * button that only dismisses it.
	 */
	TwitterSharer.TwitterSharerListener listener = new TwitterSharer.TwitterSharerListener() {
		
		@Override
		public void tweetSuccessfull() {
			
			AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
			ad.setTitle(Languages.getSuccessTitle());
            ad.setNeutralButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                	dialog.dismiss();
                }
            });
            
            ad.show();
		}
		
		@Override
		public void tweetError() {
			
			AlertDialog.Builder ad = new AlertDialog.Builder(getContext());
			ad.setTitle(Languages.getErrorTitle());
            ad.setNeutralButton(getResources().getString(R.string.ok_string), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
               
                	dialog.dismiss();
                }
            });
            
            ad.show();
		}
	};
}
