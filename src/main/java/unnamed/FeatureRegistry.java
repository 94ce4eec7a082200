package unnamed;

/**
 * Application-wide feature switches, one for each bit of an activity's featureMask.
 */
public class FeatureRegistry {
	public static FeatureRegistry instance;

	public static final class Feature {
		public boolean enabled=true;
	}

	public final Feature[] features=new Feature[32];

	public FeatureRegistry() {
		for (int i=0;i<features.length;i++) features[i]=new Feature();
	}
}
