package eu.valmedex.mopub;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.factories.CustomEventBannerFactory;

import java.util.HashMap;

/**
 * MoPub banner factory: a name registered here creates its adapter class, any other name is left
 * to MoPub's own factory.
 */
public class BannerAdapterFactory extends CustomEventBannerFactory {
	protected HashMap adapters=new HashMap();

	public void register(String name,Class adapter) {
		adapters.put(name,adapter);
	}

	@Override
	protected CustomEventBanner internalCreate(String name) throws Exception {
		Class adapter=(Class)adapters.get(name);
		if (adapter==null) return super.internalCreate(name);
		return (CustomEventBanner)adapter.getDeclaredConstructor().newInstance();
	}
}
