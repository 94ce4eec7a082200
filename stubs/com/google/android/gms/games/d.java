package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.o;

/**
 * Stand-in for Google Play services' games entry point (shrunk name d): every call needs a
 * connected client and the stand-in client never connects, so each call throws as a real one
 * would.
 */
public final class d {
	public static final Api c=new Api();
	public static final Scope b=new Scope();
	public static final Achievements g=new Achievements();
	public static final Leaderboards j=new Leaderboards();
	public static final Players o=new Players();

	/** The signed-in account's name. */
	public static String b(o client) {
		throw notConnected();
	}

	/** Signs out. */
	public static PendingResult c(o client) {
		throw notConnected();
	}

	static IllegalStateException notConnected() {
		return new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class Achievements {
		/** Increments an achievement. */
		public void a(o client,String id,int count) {
			throw notConnected();
		}

		/** Unlocks an achievement. */
		public void a(o client,String id) {
			throw notConnected();
		}

		/** The achievements screen. */
		public Intent a(o client) {
			throw notConnected();
		}
	}

	public static final class Leaderboards {
		public void a(o client,String id,long score,String tag) {
			throw notConnected();
		}

		/** The screen of all leaderboards. */
		public Intent a(o client) {
			throw notConnected();
		}

		/** One leaderboard's screen; time span 0 day, 1 week, 2 all time. */
		public Intent a(o client,String id,int timeSpan) {
			throw notConnected();
		}
	}

	public static final class Players {
		/** The signed-in player's id. */
		public String a(o client) {
			throw notConnected();
		}

		public Player b(o client) {
			throw notConnected();
		}
	}
}
