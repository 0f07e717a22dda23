// Stand-in for the Facebook SDK 3 (com.facebook.FacebookRequestError): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

import org.json.JSONObject;

/**
 * The "error" object of a Graph answer ({"error":{"message","type","code"}}), a non-2xx status,
 * an unreadable answer or a connection failure (then getException() is set).
 */
public final class FacebookRequestError {

	private final int mRequestStatusCode;
	private final int mErrorCode;
	private final String mErrorMessage;
	private final Exception mException;

	FacebookRequestError(int requestStatusCode, JSONObject error, String message, Exception exception) {
		mRequestStatusCode = requestStatusCode;
		mErrorCode = error != null ? error.optInt("code", -1) : -1;
		mErrorMessage = error != null ? error.optString("message", message) : message;
		mException = exception;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public Exception getException() {
		return mException;
	}

	@Override
	public String toString() {
		return "{HttpStatus: " + mRequestStatusCode + ", errorCode: " + mErrorCode + ", errorMessage: "
				+ mErrorMessage + (mException != null ? ", exception: " + mException : "") + "}";
	}
}
