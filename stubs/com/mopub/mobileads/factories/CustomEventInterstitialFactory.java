package com.mopub.mobileads.factories;

import com.mopub.mobileads.CustomEventInterstitial;

/**
 * Stand-in for MoPub's factory of interstitial adapters: it keeps the instance it is given, and
 * creates an adapter from its class name. No interstitial asks it for one here, as
 * MoPubInterstitial loads no ad.
 */
public class CustomEventInterstitialFactory {
	protected static CustomEventInterstitialFactory instance=new CustomEventInterstitialFactory();

	public static void setInstance(CustomEventInterstitialFactory factory) {
		instance=factory;
	}

	protected CustomEventInterstitial internalCreate(String className) throws Exception {
		return (CustomEventInterstitial)Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
