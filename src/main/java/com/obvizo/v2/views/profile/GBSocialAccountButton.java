package com.obvizo.v2.views.profile;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.CustomBrowserActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Languages;
import com.obvizo.v2.utils.Utils;

/**
 * Button view for profile social accounts.
 */
public class GBSocialAccountButton extends FrameLayout {

    // Widgets

    private ImageView mAccountIcon;
    private ImageView mAddOrDeleteAccountIcon;

    // Additional
    private boolean mIsEditMode;
    private String mAccountUrl, mSocialService;

    public GBSocialAccountButton(Context context) {
        super(context);
        // Every constructor inflates, so the icon fields are set whichever constructor the
        // framework calls.
        inflateViews();
    }

    public GBSocialAccountButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateViews();
    }

    public GBSocialAccountButton(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateViews();
    }

    private void inflateViews() {
        View v = inflate(getContext(), R.layout.profile_social_account_button, this);
        mAccountIcon = (ImageView) v.findViewById(R.id.social_icon);
        mAddOrDeleteAccountIcon = (ImageView) v.findViewById(R.id.social_add_or_remove_icon);
    }

    /**
     * Inits a social account button : set the icon as the default icon and the background color depending if the account is on or off, inits the values for member variables, set the click listener and the sets the initial UI.
     *
     * @param settingsIconUrl URL of the social account icon
     * @param onColor         background color of the button if the account is on
     * @param offColor        background color of the button if the account is off
     * @param accountUrl      URL of the account or null if no account is filled
     * @param isEditMode      edit or view mode of the button
     * @param socialService   store the social service
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void initUI(String settingsIconUrl, int onColor, int offColor,
                       String accountUrl, boolean isEditMode, String socialService) {
        // Init background icon and image icon
        mAccountIcon.setImageBitmap(DataManager.instance().getSettingsBitmap(settingsIconUrl));
        // setBackground only exists from API 16; older versions fall back to
        // setBackgroundDrawable. @TargetApi lets the newer call compile.
        if (Utils.hasJellyBean_API16()) {
            mAccountIcon.setBackground(createBackgroundButton(onColor, offColor));
        } else {
            mAccountIcon.setBackgroundDrawable(createBackgroundButton(onColor, offColor));
        }

        // The mode must be stored before setRightClickListener and setAccountAndManageUI, because
        // both read mIsEditMode.
        mIsEditMode = isEditMode;
        mSocialService = socialService;
        setRightClickListener();
        // Inits UI
        setAccountAndManageUI(accountUrl);

        // Manage delete/add icon's visibility
        if (isEditMode) {
            // In view mode the add/delete icon keeps the visibility defined in the layout.
            mAddOrDeleteAccountIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the account url and update the UI of the button.
     *
     * @param accountUrl URL of the account or null for no account
     */
    private void setAccountAndManageUI(String accountUrl) {
        // Update account url
        mAccountUrl = accountUrl;

        // Update UI
        if (Utils.isStringValid(accountUrl)) {
            updateUIWithOnColor();
        } else {
            updateUIWithOffColor();
        }
    }

    /**
     * Change the UI of account button into the "on" state.
     */
    private void updateUIWithOnColor() {
        // The selected state picks the onColor oval from createBackgroundButton, and off picks
        // offColor.
        mAccountIcon.setSelected(true);
        mAddOrDeleteAccountIcon.setSelected(true);
    }

    /**
     * Change the UI of account button into the "off" state.
     */
    private void updateUIWithOffColor() {
        mAccountIcon.setSelected(false);
        mAddOrDeleteAccountIcon.setSelected(false);
        // If social account button is in view mode, hide it
        if (!mIsEditMode) {
            // A view-mode button with no account is removed from layout. Nothing in this class
            // makes it visible again.
            setVisibility(GONE);
        }
    }

    /**
     * Set the click listener depending on the mode.
     */
    private void setRightClickListener() {
        // The listener is chosen once from the current mode, so a mode change needs another initUI
        // call.
        setOnClickListener(mIsEditMode ? mEditModeOnClickListener
                : mViewModeOnClickListener);
    }

    /**
     * In edit mode a tap toggles: a filled button is cleared to null, and an empty one opens the
     * input dialog.
     */
    private OnClickListener mEditModeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Remove the link or show the alert dialog to add one
            if (Utils.isStringValid(mAccountUrl)) {
                // Set account url to null
                setAccountAndManageUI(null);
            } else {
                showFillAccountUrlAlertDialog();
            }
        }
    };

    private OnClickListener mViewModeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Launch custom browser
            if (Utils.isStringValid(mAccountUrl)) {
                Intent intent = new Intent(getContext(), CustomBrowserActivity.class);
                intent.putExtra("url", mAccountUrl);
                getContext().startActivity(intent);
            }
        }
    };

    // ************************* UI generation methods

    private static StateListDrawable createBackgroundButton(final int onColor, final int offColor) {
        StateListDrawable stateListDrawable = new StateListDrawable();

        // for Select state
        GradientDrawable selectedDrawable = new GradientDrawable();
        selectedDrawable.setShape(GradientDrawable.OVAL);
        selectedDrawable.setColor(onColor);
        // StateListDrawable uses the first state that matches, and the empty state set matches
        // everything. The catch-all must therefore be added after the selected state.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected},
                selectedDrawable);

        // for Unselect state
        GradientDrawable unselectedDrawable = new GradientDrawable();
        unselectedDrawable.setShape(GradientDrawable.OVAL);
        unselectedDrawable.setColor(offColor);
        stateListDrawable
                .addState(new int[]{}, unselectedDrawable);

        return stateListDrawable;
    }

    /**
     * Shows a simple alert dialog with a text field to fill the account url.
     */
    private void showFillAccountUrlAlertDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(
                getContext());

        // Set alert message
        alert.setMessage(Languages.getProfileAccountWithType(mSocialService));

        // The dialog is not cancelable, so it closes only through OK or Cancel.
        alert.setCancelable(false);

        final EditText input = new EditText(getContext());
        input.setMaxLines(1);
        alert.setView(input);

        // Set buttons (positive = OK, negative = CANCEL)
        alert.setPositiveButton(Languages.getOk(),
                new DialogInterface.OnClickListener() {
                    // The typed text goes through the same validity check as any URL, so an entry
                    // that fails it leaves the button in the off state.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Add account url to the social account button
                        setAccountAndManageUI(input.getText().toString());
                    }
                });

        alert.setNegativeButton(Languages.getCancel(),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Show dialog alert
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    // *************************

    public String getSocialService() {
        return mSocialService;
    }

    public String getAccountUrl() {
        // This may be null after the account was cleared in edit mode.
        return mAccountUrl;
    }

}
