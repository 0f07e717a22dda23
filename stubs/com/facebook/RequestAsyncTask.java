// Stand-in for the Facebook SDK 3 (com.facebook.RequestAsyncTask): sign-in and Graph calls go to the project's stand-in server
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Makes the requests' HTTP calls in the background, then calls their callbacks on the main
 * thread, in order.
 */
public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {

	private final Request[] mRequests;

	public RequestAsyncTask(Request... requests) {
		mRequests = requests;
	}

	@Override
	protected List<Response> doInBackground(Void... params) {
		List<Response> responses = new ArrayList<Response>();
		for (Request request : mRequests) {
			responses.add(request.perform());
		}
		return responses;
	}

	@Override
	protected void onPostExecute(List<Response> responses) {
		for (int i = 0; i < mRequests.length; i++) {
			mRequests[i].deliver(responses.get(i));
		}
	}
}
