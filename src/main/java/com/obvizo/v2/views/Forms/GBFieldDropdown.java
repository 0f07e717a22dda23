/*
 * Renders a configured list of choices in a Spinner and reports the selected choice's text.
 * initField styles the spinner, then generateSpinnerElements copies the configured choices into a
 * custom adapter and applies the default selection if it is in range. The placeholder and
 * instructions text come next. getFieldData maps the spinner's selected position back through the
 * same adapter, so the adapter and spinner must stay paired.
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Form field to display a dropdown menu
 */
public class GBFieldDropdown extends GBFieldCommon {

	private Spinner mSpinner;
	/**
	 * Kept so getFieldData can turn the selected position back into the choice text.
	 */
	private FormsDrowpdownCustomAdapter mAdapter;
	
	
	public GBFieldDropdown(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.form_field_dropdown, this,
				true);
	}

	public GBFieldDropdown(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.form_field_dropdown, this,
				true);
	}

	public GBFieldDropdown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.form_field_dropdown, this,
				true);
	}

	@Override
	public void initField(String sectionId, String fieldId) {
		// Called first so the inherited style fields read afterwards are set up.
		super.initField(sectionId, fieldId);
		
		mSpinner = (Spinner) findViewById(R.id.form_field_spinner);
		mSpinner.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
		
		generateSpinnerElements(sectionId, fieldId);
		
		if(Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired))){
			TextView topPlaceHolderTV = (TextView) findViewById(R.id.form_field_top_placeholder);
			topPlaceHolderTV.setTextSize(mFieldTextSize);
			topPlaceHolderTV.setTextColor(mFieldTextColor);
			topPlaceHolderTV.setTypeface(mFieldTextTypeface);
			topPlaceHolderTV.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
			topPlaceHolderTV.setVisibility(VISIBLE);
		}
		
		if(Utils.isStringValid(mInstructions)){
			TextView subtitleText = (TextView) findViewById(R.id.form_field_instructions);
			subtitleText.setTextSize(mFieldSubtitleSize);
			subtitleText.setTextColor(mFieldSubtitleColor);
			subtitleText.setTypeface(mFieldSubtitleTypeface);
			subtitleText.setText(mInstructions);
		}else{
			TextView subtitleText = (TextView) findViewById(R.id.form_field_instructions);
			// With no instructions, the view is collapsed through zero height and margin; the cast
			// assumes a RelativeLayout parent.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
		    params.height=0;
		    params.bottomMargin=0;
		    subtitleText.setLayoutParams(params);
		}
		

	}
	
	private void generateSpinnerElements(String sectionId, String fieldId){
		String[] choices = Settings.getGbsettingsSectionsFieldsChoices(sectionId, fieldId);
		int defaultChoice = Settings.getGbsettingsSectionsFieldsDefaultchoice(sectionId, fieldId);
		
		List<String> spinnerElementsList = new ArrayList<String>();
		// Copies the choices in their original order, so spinner position i matches choices[i].
		for(int i = 0; i < choices.length; i++){
			spinnerElementsList.add(choices[i]);
		}
		
		// Items use the inside text colour, field text size and field typeface; the dropdown item
		// layout comes from the platform.
		mAdapter = new FormsDrowpdownCustomAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, spinnerElementsList, mFieldInsideTextColor, mFieldTextSize, mFieldTextTypeface, true);
		
		mSpinner.setAdapter(mAdapter);
		
		// An out-of-range default, such as -1 or a value equal to the number of choices, is
		// ignored and the spinner keeps its own initial selection.
		if(defaultChoice > -1 && defaultChoice < mSpinner.getCount()){
			mSpinner.setSelection(defaultChoice);
		}
	}
	
	@Override
	public void animateFieldError() {
	}

	@Override
	protected boolean isRegexOK(){
		
		return true; // not needed
	}
	
	@Override
	protected boolean isFieldFilled(){
		// Always reports filled, so this field never blocks a required check.
		return true; // no issue here;
	}

	
	@Override
	public String getFieldData() {
		
		// Returns an empty string when nothing is selected (position -1) or there are no choices,
		// rather than a pair with an empty value.
		if(mSpinner.getSelectedItemPosition() >= 0 && mAdapter.getCount() > 0){
			return formatToJson(mAdapter.getItem(mSpinner.getSelectedItemPosition()));
		}else{
			return "";
		}
	}

	private String formatToJson(String data){
		// One quoted key-value pair keyed by mId, without braces; backslashes and quotes in the
		// choice are escaped as the address field does.
		return "\"" + mId + "\":\"" + data.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	@Override
	public void cleanField() {
	}
}
