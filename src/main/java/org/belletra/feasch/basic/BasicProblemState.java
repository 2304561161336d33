/*
 * Wraps one value of any type as a problem state; get returns it unchanged.
 */
package org.belletra.feasch.basic;

import org.belletra.feasch.interfaces.IProblemState;

public class BasicProblemState<E> implements IProblemState {

	E state;
	public BasicProblemState(E state) {
		this.state = state;
	}
	
	@Override
	public E get() {
		return state;
	}

}
