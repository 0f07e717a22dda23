package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.utils.Utils;

/**
 * What the cells of a Facebook page list share (layout facebook_list_classic_cell): the poster's
 * avatar (the page picture), a title and a date, the text, a picture (with a play mark for a
 * video) and a description under it. Each subclass fills the parts its post has; an empty part
 * is hidden.
 */
public class FacebookListClassicPostCell extends CommonSpacedCell {

	private ImageView mAvatar;
	private TextView mTitle;
	private TextView mDate;
	private TextView mText;
	private ImageView mImage;
	private View mPlay;
	private TextView mDescription;
	private Bitmap mDefaultThumb;

	public FacebookListClassicPostCell(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.facebook_list_classic_cell, mContent, true);
		mAvatar = (ImageView) findViewById(R.id.facebook_avatar);
		mTitle = (TextView) findViewById(R.id.facebook_title);
		mDate = (TextView) findViewById(R.id.facebook_date);
		mText = (TextView) findViewById(R.id.facebook_text);
		mImage = (ImageView) findViewById(R.id.facebook_image);
		mPlay = findViewById(R.id.facebook_play);
		mDescription = (TextView) findViewById(R.id.facebook_description);
	}

	/** The look, once: fonts (title, subtitle for the date and description, text), colours, spacing above the cell. */
	public void initUI(Context context, Bitmap defaultThumb, Typeface titleTypeface, int titleSize, int titleColor,
			Typeface subtitleTypeface, int subtitleSize, int subtitleColor, Typeface textTypeface, int textSize, int textColor,
			int backgroundColor, int borderColor, SettingsConstants.SeparatorType divider, int dividerColor, int spacing,
			String sectionId, boolean isRtl) {
		super.initUI(context, borderColor, divider, dividerColor, backgroundColor, spacing);
		mDefaultThumb = defaultThumb;
		style(mTitle, titleTypeface, titleSize, titleColor, isRtl);
		style(mDate, subtitleTypeface, subtitleSize, subtitleColor, isRtl);
		style(mDescription, subtitleTypeface, subtitleSize, subtitleColor, isRtl);
		style(mText, textTypeface, textSize, textColor, isRtl);
	}

	private static void style(TextView view, Typeface typeface, int size, int color, boolean isRtl) {
		view.setTypeface(typeface);
		view.setTextSize(size);
		view.setTextColor(color);
		if (isRtl) {
			view.setGravity(Gravity.RIGHT);
		}
	}

	/** Shows the parts; a null or empty one is hidden, a null imageUrl hides the picture (and play mark). */
	protected void show(String avatarUrl, String title, String date, String text, String imageUrl, Bitmap placeholder,
			boolean isVideo, String description) {
		DataManager.instance().loadItemImage(avatarUrl, mAvatar, mDefaultThumb);
		setText(mTitle, title);
		setText(mDate, date);
		setText(mText, text);
		setText(mDescription, description);
		mImage.setVisibility(imageUrl != null ? View.VISIBLE : View.GONE);
		mPlay.setVisibility(imageUrl != null && isVideo ? View.VISIBLE : View.GONE);
		if (imageUrl != null) {
			DataManager.instance().loadItemImage(imageUrl, mImage, placeholder != null ? placeholder : mDefaultThumb);
		}
	}

	private static void setText(TextView view, String text) {
		view.setText(text);
		view.setVisibility(Utils.isStringValid(text) ? View.VISIBLE : View.GONE);
	}
}
