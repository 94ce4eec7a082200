package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' pending result of a call, whose status reaches a callback.
 */
public interface PendingResult {
	void a(ResultCallback callback);
}
