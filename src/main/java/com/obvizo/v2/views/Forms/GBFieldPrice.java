/*
 * Edits a decimal price next to a configured currency glyph. initField sets a numeric keyboard
 * with a decimal point and shows the placeholder either as a label above the field or as a hint
 * inside it, depending on settings. Validation accepts text that parses as a float once commas are
 * treated as decimal points. A failed check swaps in the error background and turns the labels
 * red, and the normal state is restored after a delay. The submitted value is the raw typed text,
 * not a normalised number.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.Utils;

public class GBFieldPrice extends GBFieldCommon {

	private EditText mBasicEditText;
	private TextView mTopPlaceHolder;
	private TextView mInstructionsTextView;
	public GBFieldPrice(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.form_field_price, this,
				true);
	}

	public GBFieldPrice(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.form_field_price, this,
				true);
	}

	public GBFieldPrice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.form_field_price, this,
				true);
	}

	@Override
	public void initField(String sectionId, String fieldId) {
		// Must run first, because the inherited style fields are read right after.
		super.initField(sectionId, fieldId);
		
		mBasicEditText = (EditText) findViewById(R.id.form_field_price_edittext);
		mBasicEditText.setTextSize(mFieldTextSize);
		mBasicEditText.setTextColor(mFieldInsideTextColor);
		mBasicEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
		// Numeric input with a decimal flag; the decimal key may insert a comma in some locales,
		// which isRegexOK accounts for.
		mBasicEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		
		TextView glyph = (TextView) findViewById(R.id.form_field_price_glyph);
		glyph.setTextSize(mFieldSubtitleSize);
		glyph.setTextColor(mFieldSubtitleColor);
		glyph.setTypeface(mFieldSubtitleTypeface);
		// The glyph uses subtitle styling, not the main field text style.
		glyph.setText(Settings.getGbsettingsSectionsFieldsCurrencyglyph(sectionId, fieldId));
		
		// On-top mode puts the placeholder in a separate label; otherwise it becomes the edit text
		// hint, and mTopPlaceHolder stays null.
		if(Settings.getGbsettingsSectionsFieldsPlaceholderontop(sectionId, fieldId)){
			mTopPlaceHolder = (TextView) findViewById(R.id.form_field_top_placeholder);
			mTopPlaceHolder.setTextSize(mFieldTextSize);
			mTopPlaceHolder.setTextColor(mFieldTextColor);
			mTopPlaceHolder.setTypeface(mFieldTextTypeface);
			mTopPlaceHolder.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
			mTopPlaceHolder.setVisibility(VISIBLE);
		}else{
			mBasicEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
		}
		
		if(Utils.isStringValid(mInstructions)){
			mInstructionsTextView = (TextView) findViewById(R.id.form_field_instructions);
			mInstructionsTextView.setTextSize(mFieldSubtitleSize);
			mInstructionsTextView.setTextColor(mFieldSubtitleColor);
			mInstructionsTextView.setTypeface(mFieldSubtitleTypeface);
			mInstructionsTextView.setText(mInstructions);
			mInstructionsTextView.setVisibility(VISIBLE);
		}
		
	}

	
	@Override
	public void animateFieldError() {
		setErrorState();
		processErrorTranslateAnimationWithView(mBasicEditText);

		// A Handler on the calling thread's Looper restores the normal appearance after 2500 ms.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setNormalState();
			}
		}, 2500);
		
	}

	@Override
	protected boolean isRegexOK(){
		
		try{
			// Commas become dots before parsing, so "12,50" passes as 12.50, while empty text or
			// "abc" throws and fails.
			Float.parseFloat(mBasicEditText.getText().toString().replace(",", "."));
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	protected boolean isFieldFilled(){
		// Any non-empty text counts as filled; the number format is checked separately by
		// isRegexOK.
		return Utils.isStringValid(mBasicEditText.getText().toString());
	}

	@Override
	public void cleanField() {
		mBasicEditText.setText("");
	}
	
	private void setErrorState(){
		// The error background is built without the border colour; setNormalState rebuilds the
		// usual background with it.
		mBasicEditText.setBackgroundDrawable(FormFactory.createFieldErrorBackground(getContext(), mFieldBackgroundColor, mIsFieldRounded));
		if(mTopPlaceHolder != null) mTopPlaceHolder.setTextColor(Color.RED);
		if(mInstructionsTextView != null) mInstructionsTextView.setTextColor(Color.RED);
	}
	
	private void setNormalState(){
		mBasicEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
		if(mTopPlaceHolder != null) mTopPlaceHolder.setTextColor(mFieldTextColor);
		if(mInstructionsTextView != null) mInstructionsTextView.setTextColor(mFieldSubtitleColor);
	}

	private String formatToJson(String data){
		return "\"" + mId + "\":\"" + data + "\"";
	}
	
	@Override
	public String getFieldData() {
		// Sends the text exactly as typed, so "12,50" keeps its comma even though validation
		// parsed it as 12.50.
		return formatToJson(mBasicEditText.getText().toString());
	}
}
