/*
 * A named feature that also serves as a match pattern.
 */
package org.belletra.feasch.interfaces;

public interface IFeature extends IFeatureMatchPattern {

	public String getIdentifier();
	public String getName();
	public String toString();
	
}
