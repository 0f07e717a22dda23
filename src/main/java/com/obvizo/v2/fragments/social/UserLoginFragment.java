/*
 * Shows an email and password form styled from the login settings and sends the entered values to
 * GBApiUserManager. The listener comes from the constructor or, when the system re-creates the
 * fragment, from the hosting activity in onAttach. login checks the fields, disables the button
 * while the request is pending, and the callback either reports a refusal or calls
 * loginSuccessful.
 */
package com.obvizo.v2.fragments.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.activities.TermsDetailClassicActivity;
import com.obvizo.v2.data.DataManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.fragments.SimpleNavbarFragment;
import com.obvizo.v2.utils.Utils;

/**
 * The login form of the app's backend (email and password), with the login styles of the
 * settings and, when the settings have terms, a link to them. A successful login tells the
 * listener; a refused one says so under the fields.
 */
public class UserLoginFragment extends SimpleNavbarFragment {

	/** Told once the user is logged in. */
	public interface GBUserApiLoginListener {
		void loginSuccessful();
	}

	/**
	 * May stay null when neither the constructor nor the activity supplies one; a successful login
	 * then only re-enables the button.
	 */
	private GBUserApiLoginListener mListener;

	private EditText mEmail;
	private EditText mPassword;
	private TextView mError;
	private Button mLoginButton;

	public UserLoginFragment() {
		super();
	}

	public UserLoginFragment(String pSectionId, GBUserApiLoginListener listener) {
		super(pSectionId, -1);
		mListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Re-created by the system: the hosting screen is the listener.
		if (mListener == null && activity instanceof GBUserApiLoginListener) {
			mListener = (GBUserApiLoginListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.user_login_fragment, getContentView(), true);
		// An overlay: it hides and takes every touch of the screen under it.
		v.setClickable(true);
		getContentView().setBackgroundColor(Settings.getGbsettingsLoginBackgroundcolor());

		int textColor = Settings.getGbsettingsLoginTextfontColor();
		int textSize = Settings.getGbsettingsLoginTextfontSize();
		Typeface typeface = DataManager.instance().getTypeface(Settings.getGbsettingsLoginTextfontUrl());
		// The title is always bold and keeps its layout size. The message and terms take the
		// settings size only when it is positive, so a size of 0 keeps the layout's size.
		for (int id : new int[] { R.id.user_login_title, R.id.user_login_message, R.id.user_login_terms }) {
			TextView text = (TextView) v.findViewById(id);
			text.setTextColor(textColor);
			text.setTypeface(typeface, id == R.id.user_login_title ? Typeface.BOLD : Typeface.NORMAL);
			if (textSize > 0 && id != R.id.user_login_title) {
				text.setTextSize(textSize);
			}
		}

		mEmail = (EditText) v.findViewById(R.id.user_login_email);
		mPassword = (EditText) v.findViewById(R.id.user_login_password);
		mError = (TextView) v.findViewById(R.id.user_login_error);
		mLoginButton = (Button) v.findViewById(R.id.user_login_button);
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				login();
			}
		});

		TextView terms = (TextView) v.findViewById(R.id.user_login_terms);
		// Without terms text in the settings the link is set to GONE, so it takes no space in the
		// layout.
		if (Utils.isStringValid(Settings.getGbsettingsLoginTerms())) {
			terms.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					TermsDetailClassicActivity.startActivity(getActivity());
				}
			});
		} else {
			terms.setVisibility(View.GONE);
		}
		return v;
	}

	private void login() {
		// The email is trimmed but the password is used exactly as typed, spaces included.
		String email = mEmail.getText().toString().trim();
		String password = mPassword.getText().toString();
		// For example, an email of only spaces trims to an empty string and is reported as missing
		// without sending any request.
		if (email.length() == 0 || password.length() == 0) {
			showError(R.string.user_login_missing);
			return;
		}
		// Hides the keyboard and any earlier error before the request goes out.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
		mError.setVisibility(View.GONE);
		// Disabled so a second tap cannot send another request while this one is pending; the
		// callback enables it again.
		mLoginButton.setEnabled(false);
		GBApiUserManager.instance().login(email, password, new GBApiUserManager.LoginCallback() {
			@Override
			public void onLoginDone(boolean success) {
				// The callback can arrive after the fragment has left its activity; the views are
				// then left untouched.
				if (getActivity() == null) {
					return;
				}
				mLoginButton.setEnabled(true);
				if (!success) {
					showError(R.string.user_login_refused);
				} else if (mListener != null) {
					mListener.loginSuccessful();
				}
			}
		});
	}

	/**
	 * message is a string resource id.
	 */
	private void showError(int message) {
		mError.setText(message);
		mError.setVisibility(View.VISIBLE);
	}
}
