package com.obvizo.v2.utils.network;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * The answer of one HttpClient2 request: the HTTP status code (-1 when no answer came) and the
 * whole body, already read.
 */
public class HttpResult {

	private final int mStatusCode;
	private final byte[] mBody;

	public HttpResult(int statusCode, byte[] body) {
		mStatusCode = statusCode;
		mBody = body != null ? body : new byte[0];
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean is2XX() {
		return mStatusCode >= 200 && mStatusCode < 300;
	}

	/** A new stream over the body on each call; it never throws. */
	public InputStream getDownloadStream() {
		return new ByteArrayInputStream(mBody);
	}

	public byte[] getBody() {
		return mBody;
	}

	/** The body decoded as UTF-8. */
	public String getText() {
		try {
			return new String(mBody, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return new String(mBody);
		}
	}
}
