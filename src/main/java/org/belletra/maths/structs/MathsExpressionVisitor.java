package org.belletra.maths.structs;

/**
 * visits different types of maths expressions (tokens and groups)
 */
public interface MathsExpressionVisitor {
    /**
     * Called for leaf tokens; groups go to visitGroup, which returns a boolean.
     */
    public void visitToken(MathsToken token);
    public boolean visitGroup(MathsGroup op);
}
