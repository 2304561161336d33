package org.belletra.maths.structs;

import java.util.List;

/** an implication: assumptions that together imply a conclusion **/
public interface ImplicationInterface {

    public List<MathsExpression> getAssumptions();

    public MathsExpression getConclusion();

}
