/*
 * Leaf of the expression tree holding one piece of text, which toString returns unchanged and a
 * visitor receives through visitToken.
 */
package org.belletra.maths.structs;

/**  a token, which may be a function reference, quanitifier, variable, literal, etc **/ 
public class MathsToken extends MathsExpression {

    private final String token;
    
    protected MathsToken(String token) {
        this.token = token;
    }

    @Override
    public boolean isOperator() {
        return false;
    }

    public String getToken() {
        return token;
    }
    
    @Override
    public String toString() {
        return token;
    }

    @Override
    public boolean isToken() {
        return true;
    }

    @Override
    public void apply(MathsExpressionVisitor visitor) {
        visitor.visitToken(this);
    }

    /** tokens are equals if structurally equal */
    @Override
    public boolean equals(Object obj) {
        // Equality among tokens is by text alone, so a MathsOperatorToken and a MathsToken with
        // the same text are equal.
        if (!(obj instanceof MathsToken)) return false;
        if (((MathsToken)obj).isToken()!=isToken()) return false;
        if (!toString().equals(obj.toString())) return false;
        return true;
    }

}
