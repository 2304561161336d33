/*
 * A test that accepts or rejects a single feature.
 */
package org.belletra.feasch.interfaces;

public interface IFeatureMatchPattern {

	boolean matches(IFeature feature);
	
}
