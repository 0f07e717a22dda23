// Stand-in for the YouTube Android Player API (another app): why the player could not start.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public enum YouTubeInitializationResult {
	SUCCESS, UNKNOWN_ERROR, SERVICE_MISSING, SERVICE_VERSION_UPDATE_REQUIRED, SERVICE_DISABLED;

	/** The user can mend it by installing, updating or enabling the YouTube app. */
	public boolean isUserRecoverableError() {
		return this == SERVICE_MISSING || this == SERVICE_VERSION_UPDATE_REQUIRED || this == SERVICE_DISABLED;
	}

	/** A dialog whose button opens the YouTube app's store page (requestCode comes back to activity). */
	public Dialog getErrorDialog(final Activity activity, final int requestCode) {
		String message = this == SERVICE_MISSING ? "Get the YouTube app to play this video."
				: this == SERVICE_DISABLED ? "Enable the YouTube app to play this video." : "Update the YouTube app to play this video.";
		return new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton("YouTube", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=" + YouTubeStandalonePlayer.PACKAGE)), requestCode);
						} catch (ActivityNotFoundException e) {
							// no store on the device
						}
					}
				}).create();
	}
}
