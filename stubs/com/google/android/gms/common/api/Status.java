package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' call status, the result that a sign-out hands its callback.
 */
public class Status {
}
