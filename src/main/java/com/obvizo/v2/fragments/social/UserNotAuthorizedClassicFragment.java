package com.obvizo.v2.fragments.social;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.geonews.tv.R;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.social.GBApiUserManager;
import com.obvizo.v2.data.social.GBAppApiUser;
import com.obvizo.v2.fragments.SimpleNavbarFragment;

/**
 * Tells a logged-in user that the backend does not let this account in, with a button to log out
 * (and so to log in with another account). The listener is told after the logout.
 */
public class UserNotAuthorizedClassicFragment extends SimpleNavbarFragment {

	/** Told once the user is logged out. */
	public interface NotAuthorizedLogoutListener {
		void onLogoutDone();
	}

	private NotAuthorizedLogoutListener mListener;

	public UserNotAuthorizedClassicFragment() {
		super();
	}

	public UserNotAuthorizedClassicFragment(String pSectionId, NotAuthorizedLogoutListener listener) {
		super(pSectionId, -1);
		mListener = listener;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Re-created by the system: the hosting screen is the listener.
		if (mListener == null && activity instanceof NotAuthorizedLogoutListener) {
			mListener = (NotAuthorizedLogoutListener) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		inflater.inflate(R.layout.user_not_authorized_fragment, getContentView(), true);
		// An overlay: it hides and takes every touch of the screen under it.
		v.setClickable(true);
		getContentView().setBackgroundColor(Settings.getGbsettingsLoginBackgroundcolor());

		TextView message = (TextView) v.findViewById(R.id.user_not_authorized_message);
		TextView account = (TextView) v.findViewById(R.id.user_not_authorized_account);
		message.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		account.setTextColor(Settings.getGbsettingsLoginTextfontColor());
		account.setText(GBAppApiUser.instance().getEmail());

		v.findViewById(R.id.user_not_authorized_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GBApiUserManager.instance().logout();
				if (mListener != null) {
					mListener.onLogoutDone();
				}
			}
		});
		return v;
	}
}
