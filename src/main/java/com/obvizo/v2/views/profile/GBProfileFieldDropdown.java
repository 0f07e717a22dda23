package com.obvizo.v2.views.profile;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.adapters.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**************************************
 *
 *  Custom view for fields of type dropdown list in modules with profile type in edit mode and view mode.
 *
 **************************************/
public class GBProfileFieldDropdown extends GBProfileFieldCommon {

    // Widgets

    private TextView mEndtitle;
    private TextView mInfoTextView;
    private Spinner mSpinner;

    // Additional
    private FormsDrowpdownCustomAdapter mAdapter;

    public GBProfileFieldDropdown(Context context) {
        super(context);
    }

    public GBProfileFieldDropdown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBProfileFieldDropdown(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /*
     * Inits the field with the appropriate title, contents and style depending on the isEditMode boolean.
     * @see com.obvizo.v2.views.profile.GBProfileFieldCommon#initField(java.lang.String, int, boolean)
     */
    @Override
    public void initField(String clearCaseSectionId, int fieldOrder, boolean isEditMode) {

        // The style fields used below (mFieldInfosSize, mFieldInfosTypeface and the others) are
        // inherited, so the superclass set-up runs before any of them is applied.
        super.initField(clearCaseSectionId, fieldOrder, isEditMode);

        // The layout is attached to this view, so the findViewById calls below find its children.
        // Both layouts must contain profile_field_infos_title, because it is looked up in either
        // mode.
        LayoutInflater.from(getContext()).inflate(isEditMode ? R.layout.profile_field_dropdown_editmode : R.layout.profile_field_dropdown, this, true);

        // Base initialisation is common
        mEndtitle = (TextView) findViewById(R.id.profile_field_endtitle);
        mInfoTextView = (TextView) findViewById(R.id.profile_field_infos_title);

        if (isEditMode) {
            // Edit mode forces a fixed height of 45 dp converted to pixels and replaces any layout
            // params the parent had set.
            setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, UiUtils.convertDpToPixel(45, getContext())));
            setBackgroundColor(Color.WHITE);
            mInfoTextView.setTextSize(mFieldInfosSize);
            mInfoTextView.setTypeface(mFieldInfosTypeface);
            mInfoTextView.setTextColor(Color.GRAY);
            mInfoTextView
                    .setText(Settings.getGbsettingsSectionsFieldsName(clearCaseSectionId, fieldOrder));

            // mSpinner and mAdapter are only created in edit mode and stay null in view mode.
            mSpinner = (Spinner) findViewById(R.id.profile_field_spinner);
            mSpinner.setBackgroundDrawable(null);

            setPadding(0, 0, 0, 0);

            // This must run after mSpinner is assigned, because it sets the adapter on it.
            generateSpinnerElements(clearCaseSectionId, fieldOrder);
        } else {
            mEndtitle.setTextColor(mFieldEntitledColor);
            mEndtitle.setTextSize(mFieldEntitledSize);
            mEndtitle.setTypeface(mFieldEntitledTypeface);
            mEndtitle
                    .setText(Settings.getGbsettingsSectionsFieldsName(clearCaseSectionId, fieldOrder));

            mInfoTextView.setTextColor(mFieldInfosColor);
            mInfoTextView.setTextSize(mFieldInfosSize);
            mInfoTextView.setTypeface(mFieldInfosTypeface);
            View separator = findViewById(R.id.profile_field_infos_separator);
            separator.setBackgroundColor(Settings.getGbsettingsSectionsSeparatorcolor(clearCaseSectionId));
        }
    }

    /**
     * Populates the spinner (dropdown list) by generating a list of Strings and sending this list to the spinner.
     *
     * @param clearCaseSectionId : the id of the module section
     * @param fieldOrder         : the order index of the field in the module section
     */
    private void generateSpinnerElements(String clearCaseSectionId, int fieldOrder) {
        // Choices are copied in order, so an adapter position equals the index of the choice in
        // the settings array.
        String[] choices = Settings.getGbsettingsSectionsFieldsChoices(clearCaseSectionId, fieldOrder);
        List<String> spinnerElementsList = new ArrayList<String>();
        for (int i = 0; i < choices.length; i++) {
            spinnerElementsList.add(choices[i]);
        }
        mAdapter = new FormsDrowpdownCustomAdapter(getContext(), android.R.layout.simple_spinner_dropdown_item, spinnerElementsList, Color.BLACK, mFieldInfosSize, mFieldInfosTypeface, false);
        mSpinner.setAdapter(mAdapter);
    }

    //*******************************

    @Override
    protected boolean isFieldFilled() {
        // A dropdown always counts as filled and valid, so it never triggers the error animation.
        return true;
    }

    @Override
    public void animateFieldError() {
        // Dropdown fields have no error animation
    }

    @Override
    protected boolean isRegexOK() {
        return true;
    }

    //*******************************

    private String formatToJson(String data) {
        // The value is returned unchanged.
        return data;
    }
    /**
     * @return The selected item of the spinner, or an empty string if nothing is selected.
     */
    @Override
    public String getFieldDataAsSimpleString() {
        String data = "";
        // getSelectedItemPosition returns -1 when nothing is selected. An empty adapter also
        // yields "".
        if(mSpinner.getSelectedItemPosition() >= 0 && mAdapter.getCount()>0){
            data = formatToJson(mAdapter.getItem(mSpinner.getSelectedItemPosition()));
        }
        return data;
    }

    @Override
    public void initFieldWithData(String data, boolean isEditMode) {
        // Update the field with incoming data
        if (isEditMode && mSpinner != null) {
            // If the value matches no choice, the first item is selected.
            mSpinner.setSelection(getIndex(data));
        } else {
            // In view mode the stored value is shown as plain text in the info view.
            if(mInfoTextView!=null)mInfoTextView.setText(data);
        }
    }

    /**
     * Returns the index of the value inside the spinner.
     */
    private int getIndex(String value) {
        // Defaults to 0 when no choice matches. The loop does not stop at the first match, so with
        // duplicates the last one wins: choices ["A","B","A"] and value "A" give 2.
        int index = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mAdapter.getItem(i).contentEquals(value)) {
                index = i;
            }
        }
        return index;
    }

}
