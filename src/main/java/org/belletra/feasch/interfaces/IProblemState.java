package org.belletra.feasch.interfaces;

/**
 * Operators take one of these and return one, so state travels with each run.
 */
public interface IProblemState {

	/** returns the underlying data object at this state */
	Object get();
	
}
