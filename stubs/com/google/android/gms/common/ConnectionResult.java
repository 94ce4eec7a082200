package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/**
 * Stand-in for Google Play services' connection result: the failure that the stand-in client
 * reports has no resolution.
 */
public class ConnectionResult {
	/** Whether the failure can be resolved by the user (never here). */
	public boolean hasResolution() {
		return false;
	}

	/** Starts the resolution; there is none to start. */
	public void startResolutionForResult(Activity activity,int requestCode) throws IntentSender.SendIntentException {
		throw new IntentSender.SendIntentException("no resolution");
	}
}
