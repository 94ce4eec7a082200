package com.mopub.mobileads.factories;

import com.mopub.mobileads.CustomEventBanner;

/**
 * Stand-in for MoPub's factory of banner adapters: it keeps the instance it is given, and creates
 * an adapter from its class name. No banner asks it for one here, as MoPubView loads no ad.
 */
public class CustomEventBannerFactory {
	protected static CustomEventBannerFactory instance=new CustomEventBannerFactory();

	public static void setInstance(CustomEventBannerFactory factory) {
		instance=factory;
	}

	protected CustomEventBanner internalCreate(String className) throws Exception {
		return (CustomEventBanner)Class.forName(className).getDeclaredConstructor().newInstance();
	}
}
