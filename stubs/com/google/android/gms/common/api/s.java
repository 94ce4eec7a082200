package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' connection-failed listener (shrunk name s).
 */
public interface s {
	void a(ConnectionResult result);
}
