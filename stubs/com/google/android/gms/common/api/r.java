package com.google.android.gms.common.api;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' connection callbacks (shrunk name r).
 */
public interface r {
	/** Connected. */
	void a(Bundle connectionHint);

	/** Connection suspended; cause 2 is a lost network. */
	void a(int cause);
}
