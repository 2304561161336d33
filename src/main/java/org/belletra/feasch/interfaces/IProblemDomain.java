/*
 * A named problem domain that lists its schemas, operators and feature detectors.
 */
package org.belletra.feasch.interfaces;

import java.util.List;

public interface IProblemDomain {

	String getName();

	List<ISchema> getAllSchemas();
	
	List<IOperatorSchema> getOperators();
	
	List<IFeatureDetector> getDetectors();
	
}
