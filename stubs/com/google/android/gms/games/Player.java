package com.google.android.gms.games;

import android.net.Uri;

/**
 * Stand-in for Google Play services' player: its hi-res and icon images; no player is ever
 * signed in here.
 */
public interface Player {
	boolean hasHiResImage();

	Uri getHiResImageUri();

	boolean hasIconImage();

	Uri getIconImageUri();
}
