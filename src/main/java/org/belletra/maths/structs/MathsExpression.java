package org.belletra.maths.structs;

/** an expression: a token (MathsToken) or a bracketed group of expressions (MathsGroup) **/
public abstract class MathsExpression {

    /** true for a single token, false for a group */
    public abstract boolean isToken();

    /** true for an operator token such as "+" or "ALL" */
    public abstract boolean isOperator();

    /** passes this expression to the visitor, and a group's terms too if the visitor asks */
    public abstract void apply(MathsExpressionVisitor visitor);

}
