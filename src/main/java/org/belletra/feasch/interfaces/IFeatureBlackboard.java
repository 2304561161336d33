/*
 * Stores values keyed by feature and lists the keys a match pattern accepts.
 */
package org.belletra.feasch.interfaces;

import java.util.List;

public interface IFeatureBlackboard {

	Object put(IFeature key,Object value);

	Object get(IFeature key);

	Object get(String simpleFeaturePredicate);
	
	List<IFeature> getFeatures(IFeatureMatchPattern keySpec);
	
}
