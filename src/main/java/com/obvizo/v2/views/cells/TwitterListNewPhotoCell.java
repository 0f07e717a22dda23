/*
 * Shows one tweet with its photo in a list, on top of CommonCell2. The constructors inflate the
 * photo layout into the base cell's cell_content container. initUI looks up and styles the views
 * with a fixed thumbnail radius, and refresh fills the text and always loads the tweet's large
 * thumbnail. initUI must run before refresh, because the view fields are null until then.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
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
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBTwitter;
import com.obvizo.v2.views.RoundedImageView;

/**
 * Cell to integrate a twitter tweet with its photo to a list
 */

public class TwitterListNewPhotoCell extends CommonCell2{
	
	private TextView mLabel;
	private TextView mDate;
	private TextView mAuthor;
	private RoundedImageView mThumbnail;

	public TwitterListNewPhotoCell(Context context) {
		super(context);
		
        // cell_content comes from the base cell's layout, so it exists only after the super
        // constructor has run.
        ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_photo_cell, vg, true);
	}
	
	public TwitterListNewPhotoCell(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		
        ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_photo_cell, vg, true);
	}
	
	public TwitterListNewPhotoCell(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        ViewGroup vg = (ViewGroup)findViewById(R.id.cell_content);
        LayoutInflater.from(context).inflate(R.layout.twitter_list_new_photo_cell, vg, true);
	}
	
	public void initUI(Context context, Typeface labelTypeface, int labelSize, int labelColor, Typeface dateTypeface, int dateSize, int dateColor, int backgoundColor, 
			           int borderColor, SettingsConstants.SeparatorType divider, int separatorColor, final boolean isRtl, float cornerRadius){

		// The base class applies the border, divider style and separator color first.
		super.initUI(context, borderColor, divider, separatorColor);
		mLabel = (TextView) findViewById(R.id.twitter_label);
		mDate = (TextView) findViewById(R.id.twitter_date);
		mAuthor = (TextView) findViewById(R.id.twitter_author);
		mThumbnail = (RoundedImageView) findViewById(R.id.twitter_thumbnail);
		// The radius is the constant 1.0f.
		mThumbnail.setImageRadius(1.0f);
		
		RelativeLayout contentDetail = (RelativeLayout) findViewById(R.id.content_detail);
		// Minimum height is the thumbnail width plus twice the common margin, keeping room for the
		// square photo in short rows.
		contentDetail.setMinimumHeight(this.getResources().getDimensionPixelOffset(R.dimen.twitter_new_photo_thumb_w) + this.getResources().getDimensionPixelOffset(R.dimen.twitter_photo_common_margin)*2);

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
						
			// Only the tweet text is right-aligned for RTL.
			mLabel.setGravity(Gravity.RIGHT);
		}
	}
	
	public void refresh(GBTwitter tweet, Bitmap defaultBitmap)
	{
		
		mLabel.setText(tweet.getContent()); 
		// Uses getNewAgoString for the date text.
		mDate.setText(tweet.getNewAgoString());
		mAuthor.setText(tweet.getAuthorAccount());
		// Always requests the large thumbnail, handing defaultBitmap to the loader.
		DataManager.instance().loadItemImage(tweet.getLargeThumbnail(), mThumbnail, defaultBitmap);
	}
}
