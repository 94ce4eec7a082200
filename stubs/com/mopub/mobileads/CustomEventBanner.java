package com.mopub.mobileads;

/**
 * Stand-in for MoPub's base of banner adapters, the type that the banner factory creates.
 */
public abstract class CustomEventBanner {
}
