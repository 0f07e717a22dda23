/*
 * A multipart entity that reports, while it is written, how many bytes went out so far.
 */
package com.obvizo.v2.utils;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressWarnings("deprecation")
public class CustomMultiPartEntity extends MultipartEntity {

	/** Told the total of bytes written after each write. */
	public interface ProgressSubmitListener {
		void transferred(long num);
	}

	private final ProgressSubmitListener mListener;

	public CustomMultiPartEntity(HttpMultipartMode mode, ProgressSubmitListener listener) {
		super(mode);
		mListener = listener;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		super.writeTo(new FilterOutputStream(out) {
			private long mTransferred;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				count(len);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				count(1);
			}

			private void count(int len) {
				mTransferred += len;
				if (mListener != null) mListener.transferred(mTransferred);
			}
		});
	}
}
