package com.obvizo.v2.data.stats;

import com.facebook.Session;

/**
 * The user signed in to a social network, handed to StatsManager.setSocialUserWithServiceName. The
 * listener (may be null) is told once the stats side has registered the user.
 */
public class GBSocialUser {

	public static final String SERVICE_TYPE_FACEBOOK = "facebook";

	private final String mServiceType;
	private final String mAccessToken;
	private final OnCreateSocialUserListener mListener;

	public GBSocialUser(Session session, OnCreateSocialUserListener listener) {
		mServiceType = SERVICE_TYPE_FACEBOOK;
		mAccessToken = session != null ? session.getAccessToken() : null;
		mListener = listener;
	}

	public String getServiceType() {
		return mServiceType;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	void notifyCreated() {
		if (mListener != null) {
			mListener.onSocialUserCreated(this);
		}
	}

	public interface OnCreateSocialUserListener {
		void onSocialUserCreated(GBSocialUser user);
	}
}
