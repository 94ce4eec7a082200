package com.mopub.mobileads;

/**
 * Stand-in for MoPub's ad error codes.
 */
public enum MoPubErrorCode {
	ADAPTER_CONFIGURATION_ERROR,
	NO_FILL
}
