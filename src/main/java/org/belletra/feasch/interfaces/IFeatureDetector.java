/*
 * A schema run against a problem context to report features.
 */
package org.belletra.feasch.interfaces;

public interface IFeatureDetector extends ISchema {

	void run(IProblemContext context);

}
