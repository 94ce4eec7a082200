package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

/**
 * Stand-in for Google Play services' availability check: sign-in is not available here, so the
 * service reports itself missing, with no error dialog.
 */
public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return 1; // SERVICE_MISSING
	}

	public static Dialog getErrorDialog(int errorCode,Activity activity,int requestCode) {
		return null;
	}

	public static String getErrorString(int errorCode) {
		return errorCode==1 ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE";
	}
}
