/*
 * Base of the form fields. initField reads the field's id, whether it is required, its
 * instructions and the section's field style into the protected members the subclasses use;
 * a subclass inflates its layout into this view and styles it. The form screen asks
 * isFieldValid() before sending, animateFieldError() for an invalid field, then getFieldData()
 * (a JSON member "id":value without braces, or "" for none; a file field gives its file path).
 */
package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

public abstract class GBFieldCommon extends LinearLayout {

	/** The key of the field in the sent JSON. */
	protected String mId;
	protected boolean mIsRequired;
	protected String mInstructions;

	/** Labels (the placeholder on top) and the text typed in the field. */
	protected int mFieldTextSize;
	protected int mFieldTextColor;
	protected Typeface mFieldTextTypeface;
	protected int mFieldInsideTextColor;

	/** The box of the inputs. */
	protected int mFieldBackgroundColor;
	protected int mFieldBorderColor;
	protected boolean mIsFieldRounded;

	/** Instructions and glyphs. */
	protected int mFieldSubtitleSize;
	protected int mFieldSubtitleColor;
	protected Typeface mFieldSubtitleTypeface;

	public GBFieldCommon(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public GBFieldCommon(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public GBFieldCommon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(VERTICAL);
	}

	/** Reads the field fieldId of the section sectionId; subclasses call it first. */
	public void initField(String sectionId, String fieldId) {
		mId = fieldId;
		mIsRequired = Settings.getGbsettingsSectionsFieldsRequired(sectionId, fieldId);
		mInstructions = Settings.getGbsettingsSectionsFieldsInstructions(sectionId, fieldId);

		mFieldTextSize = Settings.getGbsettingsSectionsTextfontSize(sectionId);
		mFieldTextColor = Settings.getGbsettingsSectionsTextfontColor(sectionId);
		mFieldTextTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(sectionId));
		mFieldInsideTextColor = Settings.getGbsettingsSectionsTitlefontColor(sectionId);

		mFieldBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(sectionId);
		mFieldBorderColor = Settings.getGbsettingsSectionsBordercolor(sectionId);
		mIsFieldRounded = Settings.getGbsettingsSectionsCornerRadius(sectionId) > 0;

		mFieldSubtitleSize = Settings.getGbsettingsSectionsSubtitlefontSize(sectionId);
		mFieldSubtitleColor = Settings.getGbsettingsSectionsSubtitlefontColor(sectionId);
		mFieldSubtitleTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsSubtitlefontUrl(sectionId));
	}

	public String getFieldId() {
		return mId;
	}

	/** A required field must be filled; a filled field must have the right format; an empty optional field passes. */
	public boolean isFieldValid() {
		return isFieldFilled() ? isRegexOK() : !mIsRequired;
	}

	/** Whether the value has the expected format (asked only of a filled field). */
	protected abstract boolean isRegexOK();

	protected abstract boolean isFieldFilled();

	/** Shows that the field is invalid (and restores its look after a while). */
	public abstract void animateFieldError();

	/** Empties the field after a successful send. */
	public abstract void cleanField();

	public abstract String getFieldData();

	/** Shakes view sideways. */
	protected void processErrorTranslateAnimationWithView(View view) {
		TranslateAnimation shake = new TranslateAnimation(0, 8 * getResources().getDisplayMetrics().density, 0, 0);
		shake.setDuration(500);
		shake.setInterpolator(new CycleInterpolator(4));
		view.startAnimation(shake);
	}
}
