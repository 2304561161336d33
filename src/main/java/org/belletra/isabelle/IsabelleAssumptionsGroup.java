/*
 * Holds a list of assumptions as an operator group whose implicit operator is a fresh /\ token on
 * each call.
 */
package org.belletra.isabelle;

import java.util.List;

import org.belletra.maths.structs.MathsExpression;
import org.belletra.maths.structs.MathsOperatorGroup;
import org.belletra.maths.structs.MathsOperatorToken;

public class IsabelleAssumptionsGroup extends IsabelleOperatorGroup 
implements MathsOperatorGroup.ImplicitOperator {

	public IsabelleAssumptionsGroup(List<MathsExpression> assumptions) {
		super(assumptions, BRACKETS_ISABELLE_ASSUMPTIONS, -1);
	}

	public MathsExpression getOperator() {
		return new MathsOperatorToken("/\\");		
	}

	/**
	 * Assumptions A and B with outer brackets L and R give "L A ; B R". An empty list gives "L R",
	 * and trim drops edge spaces.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer(getOuterBrackets()[0]);

		boolean first = true;
		for (MathsExpression assm : getList()) {
			if (first) {
				result.append(" ");
				first = false;
			} else result.append(" ; ");
			result.append(assm.toString());
		}

		result.append(" "+getOuterBrackets()[1]);
		return result.toString().trim();
	}

	

}
