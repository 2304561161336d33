package org.belletra.feasch.interfaces;

import java.util.List;

/**
 * Holds the domain, current state and blackboard for one problem, plus the detector and operator
 * callbacks.
 */
public interface IProblemContext {

	public IProblemDomain getDomain();
	public IProblemState getProblemState();
	public IFeatureBlackboard getBlackboard();
	
	public void addFeatureFoundListener(IFeatureFoundListener listener);
	public void removeFeatureFoundListener(IFeatureFoundListener listener);
	/** replaces and clears all feature found listeners, and returns old set */
	public List<IFeatureFoundListener> clearFeatureFoundListeners();
	/** returns feature found listeners - do not modify returned list */
	public List<IFeatureFoundListener> getFeatureFoundListeners();
	
	/**
	 * Operator-cued listeners are kept in their own list, with their own add, remove, clear and
	 * get.
	 */
	public void addOperatorCuedListener(IOperatorCuedListener listener);
	public void removeOperatorCuedListener(IOperatorCuedListener listener);
	/** replaces and clears all operator cued listeners, and returns old set */
	public List<IOperatorCuedListener> clearOperatorCuedListeners();
	/** returns operator cued listeners - do not modify returned list */
	public List<IOperatorCuedListener> getOperatorCuedListeners();

	/** callback made by a detector when it finds a feature */
	public void onFeatureFound(ISchema schema, IFeature feature, IMapping mn);

	/** callback for when an operator is cued with the given message */
	public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param);
}
