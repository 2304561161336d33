package org.belletra.maths.structs;

/** in maths/HOL, operators can have a different representation than elsewhere,
 * e.g. "ALL" as ∀ */
public class MathsOperatorToken extends MathsToken {

    /** NB, the internal representation is the string given, e.g. "ALL", "\<forall\>" or just "!";
     * it is quite permissable for a tool to use the character \u2200 for this, or exploit ascii sugar from isabelle. */
    public MathsOperatorToken(String op) {
        super(op);
    }

    /**
     * Equality is inherited and compares text only, so this equals a plain token with the same
     * text.
     */
    @Override
    public boolean isOperator() {
        return true;
    }

}
