package org.belletra.feasch.interfaces;

/**
 * OperatorListerListener records each cued operator in order.
 */
public interface IOperatorCuedListener {

	/** called when an operator schema is cued with the given message and param */
	public void onOperatorSchemaCued(IOperatorSchema op,Object message,Object param);
	
}
