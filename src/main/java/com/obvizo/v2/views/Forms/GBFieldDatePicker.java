/*
 * Shows a date as tappable text and lets the user change it through the platform date picker
 * dialog. initField styles the views, seeds mCurrentDate with the current moment or a configured
 * default, and then attaches the click handler. Every date the dialog confirms is written into the
 * same Calendar and re-rendered, so the display and getFieldData always read one shared value. The
 * submitted text is year-month-day in numeric form, while the display follows the device's locale
 * format.
 */
package com.obvizo.v2.views.Forms;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Form field to display a date picker
 */
public class GBFieldDatePicker extends GBFieldCommon {

	/**
	 * Found in initField, so it is null until that method runs; both the refresh and click code
	 * depend on it.
	 */
	private TextView mPickerDisplay;
	/**
	 * Stays non-null once initField has run, which is why isFieldFilled can report true
	 * unconditionally.
	 */
	private Calendar mCurrentDate;
	
	public GBFieldDatePicker(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.form_field_picker, this,
				true);
	}

	public GBFieldDatePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.form_field_picker, this,
				true);
	}

	public GBFieldDatePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.form_field_picker, this,
				true);
	}

	@Override
	public void initField(String sectionId, String fieldId) {
		// Runs before any inherited style field below is read.
		super.initField(sectionId, fieldId);
		
		mPickerDisplay = (TextView) findViewById(R.id.form_field_picker_button);
		mPickerDisplay.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
		mPickerDisplay.setTextColor(mFieldInsideTextColor);
		mPickerDisplay.setTextSize(mFieldTextSize);
		// Starts at the current moment and is kept if no default date is configured or the default
		// fails to parse.
		mCurrentDate = Calendar.getInstance();
		
		String dateValue = Settings.getGbsettingsSectionsFieldsDefaultdate(sectionId, fieldId);
		if(Utils.isStringValid(dateValue)){
			
			try {
				// Expects a four-digit year, month and day separated by literal hyphens; any parse
				// failure is swallowed and the current date stays.
				SimpleDateFormat dateParser = new SimpleDateFormat("yyyy'-'MM'-'dd");
				mCurrentDate.setTime(dateParser.parse(dateValue));
			} catch (Exception e) {}
		}
		// The display is filled before the click handler is attached, so the field never shows
		// empty text.
		refreshDateDisplay();
		managePickerButtonClick(sectionId, fieldId);
		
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
			subtitleText.setVisibility(VISIBLE);
		}else{
			TextView subtitleText = (TextView) findViewById(R.id.form_field_instructions);
			// With no instructions, the view is collapsed by zeroing its height and bottom margin;
			// the cast assumes a RelativeLayout parent.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) subtitleText.getLayoutParams();
		    params.height=0;
		    params.bottomMargin=0;
		    subtitleText.setLayoutParams(params);
		}
		
	}
	
	private void refreshDateDisplay(){
		// Uses the default locale's default date style, so the shown text can differ from the
		// hyphenated form that getFieldData sends.
		mPickerDisplay.setText(DateFormat.getDateInstance().format(new Date(mCurrentDate.getTimeInMillis())));
	}
	
	private void refreshCalendar(int year, int month, int day){
		// Setting only three fields leaves the time of day untouched, and getFieldData never reads
		// it.
		mCurrentDate.set(year, month, day);
	}
	
	private void managePickerButtonClick(String sectionId, String fieldId){
		mPickerDisplay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The dialog opens on the stored date; the dialog and Calendar both use zero-based
				// months, so values pass through without conversion.
				DatePickerDialog dateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						refreshCalendar(year, monthOfYear, dayOfMonth);
						refreshDateDisplay();
					}
				}, mCurrentDate.get(Calendar.YEAR), mCurrentDate.get(Calendar.MONTH), mCurrentDate.get(Calendar.DAY_OF_MONTH));
				dateDialog.show();
			}
		});
		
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
		return true; // no issue here;
	}

	
	@Override
	public String getFieldData() {
		// The plus one turns Calendar's zero-based month into a calendar month; nothing is
		// zero-padded, so month index 2 and day 7 end the string with -3-7.
		return formatToJson(mCurrentDate.get(Calendar.YEAR) + "-" + (mCurrentDate.get(Calendar.MONTH) + 1) + "-" + mCurrentDate.get(Calendar.DAY_OF_MONTH));
	}

	private String formatToJson(String data){
		// Produces one quoted key-value pair keyed by mId, with no surrounding braces.
		return "\"" + mId + "\":\"" + data + "\"";
	}

	@Override
	public void cleanField() {
	}
}
