package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client (shrunk name o): there is no sign-in service
 * here, so it is never connecting or connected, and a connect fails at once through its
 * connection-failed listener.
 */
public class o {
	protected s failedListener;

	o(s failedListener) {
		this.failedListener=failedListener;
	}

	/** Connect. */
	public void b() {
		failedListener.a(new ConnectionResult());
	}

	/** Disconnect. */
	public void c() {
	}

	/** Connecting. */
	public boolean d() {
		return false;
	}

	/** Connected. */
	public boolean e() {
		return false;
	}
}
