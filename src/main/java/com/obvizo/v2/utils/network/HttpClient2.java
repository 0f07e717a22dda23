package com.obvizo.v2.utils.network;

import com.obvizo.v2.utils.GBLog;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Synchronous HTTP over HttpURLConnection, to be called from background threads. Requests never
 * throw: a network failure gives an HttpResult with status -1 and an empty body.
 */
public class HttpClient2 {

	private static final String TAG = HttpClient2.class.getSimpleName();
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	private static HttpClient2 sInstance;

	public static synchronized HttpClient2 instance() {
		if (sInstance == null) {
			sInstance = new HttpClient2();
		}
		return sInstance;
	}

	private HttpClient2() {
	}

	public HttpResult get(String url) {
		return execute(url, null, DEFAULT_TIMEOUT);
	}

	public HttpResult post(String url, HttpEntity entity) {
		return execute(url, entity, DEFAULT_TIMEOUT);
	}

	public HttpResult postWithExtendedTimeout(String url, HttpEntity entity, int timeoutMs) {
		return execute(url, entity, timeoutMs);
	}

	/** A GET when entity is null, else a POST whose body is the entity. */
	private HttpResult execute(String url, HttpEntity entity, int timeoutMs) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(timeoutMs);
			connection.setReadTimeout(timeoutMs);
			if (entity != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				Header contentType = entity.getContentType();
				if (contentType != null) {
					connection.setRequestProperty("Content-Type", contentType.getValue());
				}
				long length = entity.getContentLength();
				if (length >= 0) {
					connection.setFixedLengthStreamingMode(length);
					OutputStream out = connection.getOutputStream();
					entity.writeTo(out);
					out.close();
				} else {
					// Unknown length: buffered first, so that the server gets a plain Content-Length.
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					entity.writeTo(buffer);
					connection.setFixedLengthStreamingMode(buffer.size());
					OutputStream out = connection.getOutputStream();
					buffer.writeTo(out);
					out.close();
				}
			}
			int status = connection.getResponseCode();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] body = in != null ? readFully(in) : new byte[0];
			GBLog.d(TAG, (entity != null ? "POST " : "GET ") + url + " -> " + status);
			return new HttpResult(status, body);
		} catch (IOException | RuntimeException e) {
			GBLog.w(TAG, "request failed: " + url + " (" + e + ")");
			return new HttpResult(-1, null);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads a stream to its end and closes it. */
	public static byte[] readFully(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
