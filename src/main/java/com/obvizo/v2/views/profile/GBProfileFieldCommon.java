package com.obvizo.v2.views.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;

/**
 * Base of the fields of a profile section, shown in view mode (title and value) or in edit mode
 * (an input). initField sets the styles a subclass applies: the "entitled" style (the field's
 * title) is the section's title font, the "infos" style (its value) the section's text font.
 */
public abstract class GBProfileFieldCommon extends RelativeLayout {

    protected int mFieldEntitledColor;
    protected int mFieldEntitledSize;
    protected Typeface mFieldEntitledTypeface;
    protected int mFieldInfosColor;
    protected int mFieldInfosSize;
    protected Typeface mFieldInfosTypeface;

    public GBProfileFieldCommon(Context context) {
        super(context);
    }

    public GBProfileFieldCommon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBProfileFieldCommon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Reads the styles of the section; subclasses then build the field number fieldOrder of the section's "fields". */
    public void initField(String clearCaseSectionId, int fieldOrder, boolean isEditMode) {
        mFieldEntitledColor = Settings.getGbsettingsSectionsTitlefontColor(clearCaseSectionId);
        mFieldEntitledSize = Settings.getGbsettingsSectionsTitlefontSize(clearCaseSectionId);
        mFieldEntitledTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTitlefontUrl(clearCaseSectionId));
        mFieldInfosColor = Settings.getGbsettingsSectionsTextfontColor(clearCaseSectionId);
        mFieldInfosSize = Settings.getGbsettingsSectionsTextfontSize(clearCaseSectionId);
        mFieldInfosTypeface = DataManager.instance().getTypeface(Settings.getGbsettingsSectionsTextfontUrl(clearCaseSectionId));
    }

    /** Whether the field may be saved: filled and matching its pattern; otherwise it shows its error. */
    public boolean isFieldValid() {
        boolean valid = isFieldFilled() && isRegexOK();
        if (!valid) {
            animateFieldError();
        }
        return valid;
    }

    protected abstract boolean isFieldFilled();

    protected abstract boolean isRegexOK();

    public abstract void animateFieldError();

    /** The value entered (edit mode), as saved. */
    public abstract String getFieldDataAsSimpleString();

    /** Shows a saved value: selected in edit mode, as text in view mode. */
    public abstract void initFieldWithData(String data, boolean isEditMode);
}
