package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' API client: there is no sign-in service here, so it is
 * never connecting or connected, and a connect fails at once through its connection-failed
 * listener.
 */
public class GoogleApiClient {
	protected OnConnectionFailedListener failedListener;

	GoogleApiClient(OnConnectionFailedListener failedListener) {
		this.failedListener=failedListener;
	}

	public void connect() {
		failedListener.onConnectionFailed(new ConnectionResult());
	}

	public void disconnect() {
	}

	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		return false;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/** Cause 2 is a lost network. */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/**
	 * Builds a client that reports to the given connection-failed listener.
	 */
	public static class Builder {
		protected OnConnectionFailedListener failedListener;

		public Builder(Context context,ConnectionCallbacks callbacks,OnConnectionFailedListener failedListener) {
			this.failedListener=failedListener;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder setGravityForPopups(int gravity) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(failedListener);
		}
	}
}
