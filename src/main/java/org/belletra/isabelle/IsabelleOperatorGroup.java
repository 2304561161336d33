/*
 * Extends the general operator group only by an implication flag, which is false here and which
 * the implication subclass overrides to true.
 */
package org.belletra.isabelle;

import java.util.List;

import org.belletra.maths.structs.MathsExpression;
import org.belletra.maths.structs.MathsOperatorGroup;

public class IsabelleOperatorGroup extends MathsOperatorGroup {

	public IsabelleOperatorGroup(List<MathsExpression> terms,
			String[] outerBrackets, int indexOfOperator) {
		super(terms, outerBrackets, indexOfOperator);
	}

	public boolean isImplicationGroup() { return false; }

}
