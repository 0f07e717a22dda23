package com.obvizo.v2.views.Forms;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.geonews.tv.R;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.adapters.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.fragments.forms.FormFactory;
import com.obvizo.v2.utils.GBLog;
import com.obvizo.v2.utils.LocalizedCountries;
import com.obvizo.v2.utils.Utils;

import java.util.List;
import java.util.Locale;

public class GBFieldAddress extends GBFieldCommon
{
    /*****************************************************************************************************
    * PRIVATE FIELDS                                                                                     *
    *****************************************************************************************************/

    private static final String TAG = GBFieldAddress.class.getSimpleName();

    /**
     * Stays null unless instructions are set, so setErrorState and setNormalState check it before
     * recoloring.
     */
    private TextView mInstructionsTextView;

    private EditText mAddressEditText;
    private EditText mAddress2EditText;
    private EditText mCityEditText;
    private EditText mStateEditText;
    private EditText mPostalEditText;
    private Spinner  mCountrySpiner;
    /**
     * Holds the sorted localized country names, used both to find a name's position for selection
     * and to read the selected name back for the code lookup.
     */
    private FormsDrowpdownCustomAdapter mAdapter;
    
    /*****************************************************************************************************
    * CONSTRUCTORS                                                                                       *
    *****************************************************************************************************/

    public GBFieldAddress(Context context)
    {
        // Each constructor inflates the same layout into this view; child lookups wait until
        // initField.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.form_field_address, this, true);
    }

    public GBFieldAddress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.form_field_address, this, true);
    }

    public GBFieldAddress(Context context, AttributeSet attrs, int defStyleAttrs)
    {
        super(context, attrs, defStyleAttrs);
        LayoutInflater.from(context).inflate(R.layout.form_field_address, this, true);
    }
    

    /*****************************************************************************************************
    * GBFIELDCOMMON                                                                                      *
    *****************************************************************************************************/
    @Override
    public void initField(String sectionId, String fieldId)
    {
        super.initField(sectionId, fieldId);
        
        //Personalize the form fields
        mAddressEditText = (EditText) findViewById(R.id.form_field_address_edittext);
        // The six child views must be resolved before customizeAllAddressFields runs, since it
        // styles each one and builds the spinner adapter; every later method expects them to be
        // non-null.
        mAddress2EditText = (EditText) findViewById(R.id.form_field_address2_edittext);
        mCityEditText = (EditText) findViewById(R.id.form_field_city_edittext);
        mStateEditText = (EditText) findViewById(R.id.form_field_state_edittext);
        mPostalEditText = (EditText) findViewById(R.id.form_field_postal_edittext);
        mCountrySpiner = (Spinner) findViewById(R.id.form_field_country_spinner);
        
        // Customize the above fields with background, textsize and color
        customizeAllAddressFields(sectionId, fieldId);

        // SHOW PLACEHOLDER
        if (Utils.isStringValid(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired)))
        {
            // The label above the inputs appears only when settings return placeholder text (the
            // lookup also receives mIsRequired), and it uses mFieldTextColor rather than the inner
            // text color of the inputs.
            TextView placeholder = (TextView) findViewById(R.id.form_field_top_placeholder);
            placeholder.setTextSize(mFieldTextSize);
            placeholder.setTextColor(mFieldTextColor);
            placeholder.setTypeface(mFieldTextTypeface);
            placeholder.setText(Settings.getGbsettingsSectionsFieldsPlaceholder(sectionId, fieldId, mIsRequired));
            placeholder.setVisibility(View.VISIBLE);
        }
        
        // Geocoder.isPresent guards devices with no geocoding backend; there the button stays
        // hidden and no auto-fill is attempted.
        if (Settings.getGbsettingsSectionsFieldsAutocompletiongeoloc(sectionId, fieldId)
                && Geocoder.isPresent())
        {
            ImageView autoFillButton = (ImageView) findViewById(R.id.form_field_address_autofill_button);
            // MULTIPLY tints the icon with the configured color, and the background color is set
            // separately.
            autoFillButton.setColorFilter(Settings.getGbsettingsSectionsFieldsGeolocbuttoncolor(sectionId, fieldId), PorterDuff.Mode.MULTIPLY);
            autoFillButton.setBackgroundColor(Settings.getGbsettingsSectionsFieldsGeolocbuttonbackgroundcolor(sectionId, fieldId));
            autoFillButton.setVisibility(View.VISIBLE);
            
            autoFillButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap passes true, so the user sees a toast when no cached location exists.
                    autoFillFields(true);
                }
            });
            // A silent attempt during setup fills the inputs if a cached location is already
            // available.
            autoFillFields(false);
        }
        
        // SHOW INSTRUCTIONS
        if (Utils.isStringValid(mInstructions))
        {
            mInstructionsTextView = (TextView) findViewById(R.id.form_field_instructions);
            mInstructionsTextView.setTextSize(mFieldSubtitleSize);
            mInstructionsTextView.setTextColor(mFieldSubtitleColor);
            mInstructionsTextView.setTypeface(mFieldSubtitleTypeface);
            mInstructionsTextView.setText(mInstructions);
            mInstructionsTextView.setVisibility(View.VISIBLE);
        }
    }
    
    /*****************************************************************************************************
     * CUSTOM DRAWN FIELDS                                                                               *
     *****************************************************************************************************/

    
    private void customizeAllAddressFields( String sectionId, String fieldId)
    {
        // Customize all the EditTexts
        mAddressEditText.setTextSize(mFieldTextSize);
        // Each of the five inputs gets the same text size, inside-text color, bordered background
        // and its own settings-provided hint.
        mAddressEditText.setTextColor(mFieldInsideTextColor);
        mAddressEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAddressEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress(sectionId, fieldId));

        mAddress2EditText.setTextSize(mFieldTextSize);
        mAddress2EditText.setTextColor(mFieldInsideTextColor);
        mAddress2EditText.setBackgroundDrawable(                
                FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAddress2EditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderaddress2(sectionId, fieldId));
        
        mCityEditText.setTextSize(mFieldTextSize);
        mCityEditText.setTextColor(mFieldInsideTextColor);
        mCityEditText.setBackgroundDrawable(FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mCityEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholdercity(sectionId, fieldId));
        
        mStateEditText.setTextSize(mFieldTextSize);
        mStateEditText.setTextColor(mFieldInsideTextColor);
        mStateEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mStateEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderstate(sectionId, fieldId));
        
        mPostalEditText.setTextSize(mFieldTextSize);
        mPostalEditText.setTextColor(mFieldInsideTextColor);
        mPostalEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mPostalEditText.setHint(Settings.getGbsettingsSectionsFieldsPlaceholderzipcode(sectionId, fieldId));
        
        // Customize the spinner
        mCountrySpiner.setBackgroundDrawable(
                FormFactory.createFieldBackground(getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        // The spinner only receives the background here; its text color, size and typeface go to
        // the adapter in generateSpinnerElements.
        generateSpinnerElements(sectionId, fieldId);
    }
    
    private void generateSpinnerElements(String sectionId, String fieldId)
    {
        
        // Items come from LocalizedCountries in sorted order, so spinner positions follow that
        // sorted list.
        mAdapter = new FormsDrowpdownCustomAdapter(getContext(),
                android.R.layout.simple_spinner_dropdown_item, 
                LocalizedCountries.getInstance().getCountryNamesSorted(),
                mFieldInsideTextColor, 
                mFieldTextSize, mFieldTextTypeface, true);
        
        mCountrySpiner.setAdapter(mAdapter);

        // The setting is used as a region code: a Locale with an empty language and that region
        // gives the country's display name in the device language, e.g. "FR" on an English device
        // yields "France". That name is then matched against the adapter items, so selection works
        // only when both spell it the same way.
        String defaultCountry = new Locale("", 
                Settings.getGbsettingsSectionsFieldsDefaultcountry(sectionId, fieldId)).getDisplayCountry(Locale.getDefault());
        int pos = mAdapter.getPosition(defaultCountry);
        // getPosition returns -1 when nothing matches; the spinner then keeps its default first
        // item.
        if(pos > -1 && pos < mCountrySpiner.getCount()) {
            mCountrySpiner.setSelection(pos);
        }
    }
    
    private String getCountryCodeFromSelectedDropdown() {
        // Maps the selected display name back to a code, lowercased with Locale.US so the result
        // does not depend on device locale case rules such as the Turkish dotted I.
        return LocalizedCountries.getInstance()
                .getCodeByCountryName(mAdapter.getItem(mCountrySpiner.getSelectedItemPosition())).toLowerCase(Locale.US);
    }
    
    /**
     * showErrorMessageIfFailed only governs the case with no cached location; once geocoding
     * starts, an empty or failed result always shows the toast.
     */
    private void autoFillFields(boolean showErrorMessageIfFailed) 
    {
        LocationManager locationManager = (LocationManager) GBApplication.getAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // Reads only cached fixes and never requests a new one. GPS is tried first, then network.
        // If both are null, or the location permission is not granted, nothing is filled.
        Location location = null;
        try {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            if(location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException e) {
            // No permission: no cached fix can be read, as when there is none.
        }

        if(location != null) {
            // Copied into final locals so the anonymous task can read them.
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            // The geocoder may ask the network, so it runs off the UI thread; the fields are
            // filled back on it.
            new AsyncTask<Void, Void, List<Address>>() {
                @Override
                protected List<Address> doInBackground(Void... params) {
                    Geocoder gc = new Geocoder(GBApplication.getAppContext());
                    try {
                        // Asks for at most one result; only the first address is used.
                        return gc.getFromLocation(latitude, longitude, 1);
                    } catch (Exception e) {
                        // Any exception is logged and turned into null, so onPostExecute reports
                        // the error instead of the background thread failing.
                        GBLog.e(TAG, "Error while using geocoding", e);
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Address> addresses) {
                    // Runs on the UI thread, so the views can be updated here.
                    if(addresses != null && addresses.size() > 0 && addresses.get(0) != null) {
                        fillFieldsWithAddress(addresses.get(0));
                    } else showErrorMessage();
                }
            }.execute();
        } else if(showErrorMessageIfFailed) showErrorMessage();

    }
    
    private void fillFieldsWithAddress(Address address) {
        // Overwrites all five inputs; getAddressLine returns null past the last line, and
        // setText(null) leaves that input empty.
        this.mAddressEditText.setText(address.getAddressLine(0));
        this.mAddress2EditText.setText(address.getAddressLine(1));
        this.mCityEditText.setText(address.getLocality());
        this.mStateEditText.setText(address.getAdminArea());
        this.mPostalEditText.setText(address.getPostalCode());
        // The country is matched by the name the geocoder reports; a mismatch keeps the current
        // selection.
        int pos = mAdapter.getPosition(address.getCountryName());
        if(pos > -1 && pos < mCountrySpiner.getCount()) {
            mCountrySpiner.setSelection(pos);
        }
    }
    
    private void showErrorMessage() {
        // Shows only the generic localized error title as a short toast, with no detail about the
        // failure.
        Toast.makeText(getContext(), Languages.getErrorTitle(), Toast.LENGTH_SHORT).show();
    }
    
    @Override
    protected boolean isRegexOK()
    {
        // No pattern check: an address always passes, leaving completeness to isFieldFilled.
        return true;
    }

    @Override
    protected boolean isFieldFilled()
    {
        return Utils.isStringValid(mAddressEditText.getText().toString())
                && Utils.isStringValid(mCityEditText.getText().toString())
                && Utils.isStringValid(mStateEditText.getText().toString())
                && Utils.isStringValid(mPostalEditText.getText().toString());
    }

    @Override
    public void animateFieldError()
    {
        // Marks empty inputs, shakes the whole field with the inherited animation, then restores
        // the normal backgrounds 2500 ms later.
        setErrorState();
        processErrorTranslateAnimationWithView(this);        
        // Handler() binds to the calling thread's looper, so this has to run on a thread with one,
        // normally the UI thread.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setNormalState();
            }
        }, 2500);
    }

    @Override
    public void cleanField()
    {
        // Only the text inputs are cleared; the country selection stays as it was.
        mAddressEditText.setText("");
        mAddress2EditText.setText("");
        mCityEditText.setText("");
        mStateEditText.setText("");
        mPostalEditText.setText("");
    }
    
    private String formatToJson(   String adrress, 
                                String address2, 
                                String city, 
                                String state, 
                                String zipCode, 
                                String country)
    {
        // Produces a JSON member rather than a standalone object, e.g. for id "addr" and city
        // "Paris": "addr":{"address":"...","address2":"...","city":"Paris",...,"country":"fr"},
        // which only parses inside an enclosing object.
        return  "\"" + mId + "\":{"
                + getKeyValueJsonFormatted("address", adrress) + ","
                + getKeyValueJsonFormatted("address2", address2) + ","
                + getKeyValueJsonFormatted("city", city) + ","
                + getKeyValueJsonFormatted("state", state) + ","
                + getKeyValueJsonFormatted("zipCode", zipCode) + ","
                + getKeyValueJsonFormatted("country", country) + "}";
    }
    
    private String getKeyValueJsonFormatted(String key, String value)
    {
        // Escape backslashes and quotes so user input cannot break the JSON
        String escaped = value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
        return "\"" + key + "\":\"" + escaped + "\"";
    }
    
    @Override
    public String getFieldData()
    {
        // Reads every input's current text at call time, with the country converted from the
        // selected name to its code.
        return formatToJson(mAddressEditText.getText().toString(), 
                            mAddress2EditText.getText().toString(),
                            mCityEditText.getText().toString(), 
                            mStateEditText.getText().toString(), 
                            mPostalEditText.getText().toString(),
                            getCountryCodeFromSelectedDropdown());
    }
    
    private void setErrorState()
    {

        if(!Utils.isStringValid(mAddressEditText.getText().toString())) 
        {
            mAddressEditText.setBackgroundDrawable(
                    FormFactory.createFieldErrorBackground(
                            getContext(), mFieldBackgroundColor, mIsFieldRounded));
            mAddress2EditText.setBackgroundDrawable(
                    FormFactory.createFieldErrorBackground(
                            getContext(), mFieldBackgroundColor, mIsFieldRounded));
        }
        
        if(!Utils.isStringValid(mCityEditText.getText().toString())) 
        {
            mCityEditText.setBackgroundDrawable(
                    FormFactory.createFieldErrorBackground(
                            getContext(), mFieldBackgroundColor, mIsFieldRounded));
        }
        
        if(!Utils.isStringValid(mStateEditText.getText().toString())) 
        {
            mStateEditText.setBackgroundDrawable(
                    FormFactory.createFieldErrorBackground(
                            getContext(), mFieldBackgroundColor, mIsFieldRounded));
        }
        
        if(!Utils.isStringValid(mPostalEditText.getText().toString())) 
        {
            mPostalEditText.setBackgroundDrawable(
                    FormFactory.createFieldErrorBackground(
                            getContext(), mFieldBackgroundColor, mIsFieldRounded));
        }
        
        // Set error state to instruction text
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(Color.RED);
    }
    
    private void setNormalState()
    {
        // All five inputs are reset whichever were marked; the spinner background is left alone
        // because the error state never changes it.
        mAddressEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(
                        getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mAddress2EditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(
                        getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mCityEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(
                        getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mStateEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(
                        getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        mPostalEditText.setBackgroundDrawable(
                FormFactory.createFieldBackground(
                        getContext(), mFieldBackgroundColor, mFieldBorderColor, mIsFieldRounded));
        
        // Restore normal color of instruction text
        if (mInstructionsTextView != null)
            mInstructionsTextView.setTextColor(mFieldSubtitleColor);
    }
}
