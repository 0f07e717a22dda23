// Stand-in for Facebook Audience Network (com.facebook.ads.AdError): never fills
package com.facebook.ads;

/**
 * Only NO_FILL is defined here, unlike Audience Network, which has further error constants.
 */
public class AdError {

	public static final AdError NO_FILL = new AdError(1001, "No Fill");

	private final int mErrorCode;
	private final String mErrorMessage;

	public AdError(int errorCode, String errorMessage) {
		mErrorCode = errorCode;
		mErrorMessage = errorMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
