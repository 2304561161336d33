/*
 * Collects every cued operator in arrival order, keeping duplicates; getOperators returns the list
 * itself, so later cues keep appearing in it.
 */
package org.belletra.feasch.list;

import java.util.ArrayList;
import java.util.List;

import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;

/** use this simple listener to list the operators cued */
public class OperatorListerListener implements IOperatorCuedListener {

	List<IOperatorSchema> l = new ArrayList<IOperatorSchema>();
	public void onOperatorSchemaCued(IOperatorSchema op,Object message, Object param) {
		l.add(op);
	}
	
	public List<IOperatorSchema> getOperators() {
		return l;
	}
}
