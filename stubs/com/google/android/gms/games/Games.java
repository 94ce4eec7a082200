/*
 * Imitates the games entry point of Google Play services: each method here throws
 * IllegalStateException whatever its arguments, so nothing is ever submitted, unlocked or
 * returned.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for Google Play services' games entry point: every call needs a connected client and
 * the stand-in client never connects, so each call throws as a real one would.
 */
public final class Games {
	public static final Api API=new Api();
	public static final Scope SCOPE_GAMES=new Scope();
	public static final Achievements Achievements=new Achievements();
	public static final Leaderboards Leaderboards=new Leaderboards();
	public static final Players Players=new Players();

	public static String getCurrentAccountName(GoogleApiClient client) {
		throw notConnected();
	}

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		throw notConnected();
	}

	static IllegalStateException notConnected() {
		return new IllegalStateException("GoogleApiClient is not connected yet.");
	}

	public static final class Achievements {
		public void increment(GoogleApiClient client,String id,int numSteps) {
			throw notConnected();
		}

		public void unlock(GoogleApiClient client,String id) {
			throw notConnected();
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			throw notConnected();
		}
	}

	public static final class Leaderboards {
		public void submitScore(GoogleApiClient client,String id,long score,String scoreTag) {
			throw notConnected();
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
			throw notConnected();
		}

		/** Time span 0 day, 1 week, 2 all time. */
		public Intent getLeaderboardIntent(GoogleApiClient client,String id,int timeSpan) {
			throw notConnected();
		}
	}

	public static final class Players {
		public String getCurrentPlayerId(GoogleApiClient client) {
			throw notConnected();
		}

		public Player getCurrentPlayer(GoogleApiClient client) {
			throw notConnected();
		}
	}
}
