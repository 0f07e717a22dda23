/*
 * Lets the user attach a photo or video and shows a small preview of it. Tapping the send button
 * delegates picking to an external FormFileFieldListener, passing this field. The listener reads
 * getFormsFieldFileType and later calls refreshPhotoPreview or refreshVideoPreview with the chosen
 * path. That path is the single piece of state that drives isFieldFilled, getFieldData and
 * cleanField. A failed required check turns the label texts red and shakes the button, then
 * restores the normal colours after a delay.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.Utils;
import com.obvizo.v2.views.RoundedImageView;

public class GBFieldFile extends GBFieldCommon {

	/**
	 * Read at the end of initField and exposed so the picker listener can choose between photo and
	 * video.
	 */
	private SettingsConstants.FormsFieldFileType mFileType;
	private RoundedImageView mFilePreview;
	private TextView mSendTextView;
	/**
	 * Optional; if it is not set, tapping the button does nothing.
	 */
	private FormFileFieldListener mFormFieldListener;
	/**
	 * Null until a preview refresh stores a path, and reset to null by cleanField.
	 */
	private String mMediaFilePath;
	/**
	 * Stays null when no placeholder is configured, which is why the state setters check for null.
	 */
	private TextView mTopPlaceHolder;
	private TextView mInstructionsTextView;
	
	public GBFieldFile(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.form_field_file, this,
				true);
	}

	public GBFieldFile(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.form_field_file, this,
				true);
	}

	public GBFieldFile(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.form_field_file, this,
				true);
	}
	
	@Override
	public void initField(final String sectionId, String fieldId) {
		super.initField(sectionId, fieldId);
		
		mSendTextView = (TextView) findViewById(R.id.form_field_file_button);
		// The button is styled from its own send-button settings instead of the inherited field
		// style.
		mSendTextView.setTextSize(Settings.getGbsettingsSectionsFieldsSendbuttontextfontSize(sectionId, fieldId));
		mSendTextView.setTextColor(Settings.getGbsettingsSectionsFieldsSendbuttontextfontColor(sectionId, fieldId));
		mSendTextView.setTypeface(DataManager.instance().getTypeface(Settings.getGbsettingsSectionFieldsSendbuttontextfontUrl(sectionId, fieldId)));
		mSendTextView.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(),  Settings.getGbsettingsSectionsFieldsSendbuttonbackgroundcolor(sectionId, fieldId), 
				Settings.getGbsettingsSectionsFieldsSendbuttonbordercolor(sectionId, fieldId),  Settings.getGbsettingsSectionsFieldsSendbuttonrounded(sectionId, fieldId)));
		mSendTextView.setText(Settings.getGbsettingsSectionsFieldsSendbuttontext(sectionId, fieldId));
		
		mSendTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mFormFieldListener != null){
					mFormFieldListener.startActivityPicker(GBFieldFile.this);
				}
				
			}
		});
		
		mFilePreview = (RoundedImageView) findViewById(R.id.form_field_file_image);
		// Preview corners are rounded by RoundedImageView using this factor.
		mFilePreview.setImageRadius(0.15f);
		
		// The placeholder label is shown only when the configured text is non-empty.
		if(Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))){
			mTopPlaceHolder = (TextView) findViewById(R.id.form_field_top_placeholder);
			mTopPlaceHolder.setTextSize(mFieldTextSize);
			mTopPlaceHolder.setTextColor(mFieldTextColor);
			mTopPlaceHolder.setTypeface(mFieldTextTypeface);
			mTopPlaceHolder.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
			mTopPlaceHolder.setVisibility(VISIBLE);
		}
		
		if(Utils.isStringValid(mInstructions)){
			mInstructionsTextView = (TextView) findViewById(R.id.form_field_instructions);
			mInstructionsTextView.setTextSize(mFieldSubtitleSize);
			mInstructionsTextView.setTextColor(mFieldSubtitleColor);
			mInstructionsTextView.setTypeface(mFieldSubtitleTypeface);
			mInstructionsTextView.setText(mInstructions);
			mInstructionsTextView.setVisibility(VISIBLE);
		}

		// Read last; nothing earlier in initField depends on it.
		mFileType = Settings.getGbsettingsSectionsFieldsFiletype(sectionId, fieldId);
	}

	
	
	public void setFormFieldListener(FormFileFieldListener formFieldListener) {
		this.mFormFieldListener = formFieldListener;
	}

	public SettingsConstants.FormsFieldFileType getFormsFieldFileType(){
		return mFileType;
	}

	public void refreshPhotoPreview(String path){
		mMediaFilePath = path;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Decodes at one eighth of the width and height, so a 4000x3000 image becomes 500x375,
		// with 1/64 of the pixels.
		options.inSampleSize = 8;
		// decodeFile returns null when the file cannot be decoded, which clears the preview while
		// the path is still stored.
		mFilePreview.setImageBitmap(BitmapFactory.decodeFile(path, options));
	}
	
	public void refreshVideoPreview(String path){
		mMediaFilePath = path;
		try {
			// The path is stored before the thumbnail attempt, so the field counts as filled even
			// if no thumbnail is produced.
			mFilePreview.setImageBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public interface FormFileFieldListener{
		/**
		 * Receives the field itself so the implementer can query its file type and call back with
		 * the chosen path.
		 */
		public void startActivityPicker(GBFieldFile fieldFile);
	}
	
	@Override
	public void animateFieldError() {
		setErrorState();
		processErrorTranslateAnimationWithView(mSendTextView);

		// This Handler is bound to the calling thread's Looper; the normal colours return 2500 ms
		// later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setNormalState();
			}
		}, 2500);
	}

	@Override
	protected boolean isRegexOK(){
		
		return true; // not needed
	}
	
	@Override
	protected boolean isFieldFilled(){
		// Filled means only that a non-empty path has been stored; the file itself is not checked.
		return Utils.isStringValid(mMediaFilePath);
	}

	@Override
	public void cleanField() {
		// Clearing the path also makes isFieldFilled false again.
		mFilePreview.setImageBitmap(null);
		mMediaFilePath = null;
		
	}
	
	private void setErrorState(){
		if(mTopPlaceHolder != null) mTopPlaceHolder.setTextColor(Color.RED);
		if(mInstructionsTextView != null) mInstructionsTextView.setTextColor(Color.RED);
	}
	
	private void setNormalState(){
		if(mTopPlaceHolder != null) mTopPlaceHolder.setTextColor(mFieldTextColor);
		if(mInstructionsTextView != null) mInstructionsTextView.setTextColor(mFieldSubtitleColor);
	}

	@Override
	public String getFieldData() {
		// Returns the bare path, not a key-value pair like the other fields.
		return mMediaFilePath;
	}
	
}
