package com.google.android.gms.common.api;

/**
 * Stand-in for a Google Play services API that a client is built with (the games API).
 */
public final class Api {
}
