package org.belletra.feasch.interfaces;

public interface IMappingForFeatureProvider {

	/** return map for a given feature in a given node */
	public IMapping getMapForFeature(ISchema b, IFeature feature);
	
}
