package org.belletra.maths.structs;

import java.util.List;

/** a bracketed expression, comprised of sub-expressions one of which is an operator */
public class MathsOperatorGroup extends MathsGroup {

    final int indexOfOperator;
    
    protected MathsOperatorGroup(List<MathsExpression> list, String[] brackets, int indexOfOperator) {
        super(list, brackets);
        this.indexOfOperator = indexOfOperator;
        // Implicit-operator groups skip this check, so their index need not point at a term, and
        // getOperator would then throw. Every other group must point at an existing term.
        if (!(this instanceof ImplicitOperator) && (indexOfOperator<0 || indexOfOperator>=list.size())) 
            throw new IndexOutOfBoundsException("the index '"+indexOfOperator+"' is not valid for the terms passed here, " + toString());
    }

    /** marker interface for expressions which don't explicitly have a token for their operator,
     * e.g. function application, brackets, ordering
     **/
    public interface ImplicitOperator { }
    
    /** returns the operator expression/token */
    public MathsExpression getOperator() {
        return getList().get(indexOfOperator);
    }

    /** returns the index of the operator term in the list of terms within this expression */
    public int getIndexOfOperator() {
        return indexOfOperator;
    }
    
    @Override
    public boolean isOperatorGroup() {
        return true;
    }

    @Override
    public void apply(MathsExpressionVisitor visitor) {
        if (visitor.visitGroup(this)) {
            // The operator is visited first, then the other terms in order. The skip is by
            // identity, so an equal but separate token is still visited.
            MathsExpression op = getOperator();
            op.apply(visitor);
            for (MathsExpression t : getList()) {
                if (op!=t) t.apply(visitor);
            }
        }
    }
    
    /** equals if structs match and group imps match **/
    @Override
    public boolean equals(Object obj) {
        // Beyond structural equality, the operator must sit at the same index.
        if (!super.equals(obj)) return false;
        if (!(obj instanceof MathsOperatorGroup)) return false;
        if (getIndexOfOperator()!=((MathsOperatorGroup)obj).getIndexOfOperator()) return false;
        return true;
    }

}
