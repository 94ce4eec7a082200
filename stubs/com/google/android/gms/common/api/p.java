package com.google.android.gms.common.api;

import android.content.Context;

/**
 * Stand-in for Google Play services' API client builder (shrunk name p): it builds a client
 * that reports to the given connection-failed listener.
 */
public class p {
	protected s failedListener;

	public p(Context context,r callbacks,s failedListener) {
		this.failedListener=failedListener;
	}

	/** Adds an API. */
	public p a(Api api) {
		return this;
	}

	/** Adds a scope. */
	public p a(Scope scope) {
		return this;
	}

	/** Sets the gravity of the sign-in pop-ups. */
	public p a(int gravity) {
		return this;
	}

	/** Builds the client. */
	public o b() {
		return new o(failedListener);
	}
}
