package eu.valmedex.mopub;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import java.util.HashMap;

/**
 * MoPub interstitial factory: a name registered here creates its adapter class, any other name is
 * left to MoPub's own factory.
 */
public class InterstitialAdapterFactory extends CustomEventInterstitialFactory {
	protected HashMap adapters=new HashMap();

	public void register(String name,Class adapter) {
		adapters.put(name,adapter);
	}

	@Override
	protected CustomEventInterstitial internalCreate(String name) throws Exception {
		Class adapter=(Class)adapters.get(name);
		if (adapter==null) return super.internalCreate(name);
		return (CustomEventInterstitial)adapter.getDeclaredConstructor().newInstance();
	}
}
