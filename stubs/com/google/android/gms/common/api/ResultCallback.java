package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' callback that receives the status of a pending result.
 */
public interface ResultCallback {
	void a(Status status);
}
