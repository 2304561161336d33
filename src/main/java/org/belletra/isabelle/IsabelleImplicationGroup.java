/*
 * Reports itself as an implication and splits its terms into assumptions, taken from the first
 * term, and a conclusion, the last term.
 */
package org.belletra.isabelle;

import java.util.Collections;
import java.util.List;

import org.belletra.maths.structs.ImplicationInterface;
import org.belletra.maths.structs.MathsExpression;
import org.belletra.maths.structs.MathsGroup;

public class IsabelleImplicationGroup extends IsabelleOperatorGroup 
implements ImplicationInterface {

	public IsabelleImplicationGroup(List<MathsExpression> terms,
			String[] outerBrackets, int indexOfOperator) {
		super(terms, outerBrackets, indexOfOperator);
	}

	public boolean isImplicationGroup() { return true; }

	/**
	 * An assumptions group as first term is unpacked to its list; any other first term becomes a
	 * one-element list.
	 */
	public List<MathsExpression> getAssumptions() {
		if (get(0) instanceof IsabelleAssumptionsGroup)
			return ((MathsGroup)get(0)).getList();
		return Collections.singletonList(get(0));
	}

	public MathsExpression getConclusion() {
		return getLast();
	}
	
}
