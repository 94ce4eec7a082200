package com.google.android.gms.games;

/**
 * Stand-in for Google Play services' player: its hi-res image (h, i) and icon image (e, f); no
 * player is ever signed in here.
 */
public interface Player {
	boolean h();

	void i();

	boolean e();

	void f();
}
