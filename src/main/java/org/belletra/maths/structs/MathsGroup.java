package org.belletra.maths.structs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** a bracketed list, used for function application or predicates;
 * no knowledge of operators, just terms at the top level
 * but subclasses may have their own meanings (eg <code>'(' '*' x y ')</code>
 * for operator groups, and <code> [ x, y ; z]</code> for lists/matrices)
 **/
public class MathsGroup extends MathsExpression {
    
    public MathsGroup() {
        this(new ArrayList<MathsExpression>(), BRACKETS_ROUND);
    }

    /**
     * The list is kept as given, not copied. Later changes to it show in this group, and getList
     * exposes it for change.
     */
    public MathsGroup(List<MathsExpression> list, String[] brackets) {
        terms = list;
        this.brackets = brackets;
    }

    private final List<MathsExpression> terms;
    private final String[] brackets;
    
    public List<MathsExpression> getList() { return terms; }
    public MathsExpression get(int i) {
        return getList().get(i);
    }
    public MathsExpression getLast() {
        // Throws on an empty group.
        return getList().get(getList().size()-1);
    }
    

    public final static String[] BRACKETS_NONE = new String[] {"", ""};
    public final static String[] BRACKETS_ROUND = new String[] {"(", ")"};
    public final static String[] BRACKETS_SQUARE = new String[] {"[", "]"};
    public final static String[] BRACKETS_ISABELLE_ASSUMPTIONS = new String[] {"[|", "|]"};
    public final static String[] BRACKETS_ABSOLUTE_VALUE = new String[] {"|", "|"};
    public final static String[] BRACKETS_UNKNOWN = new String[] {"?", "?"};
    
    public String[] getOuterBrackets() { return brackets; }
    
    @Override
    public String toString() {
        // Terms are joined by single spaces inside this group's brackets; nested groups print
        // their own, e.g. "(a [b c])".
        StringBuffer sb = new StringBuffer();
        sb.append(getOuterBrackets()[0]);
        boolean first = true;
        for (MathsExpression t: getList()) {
            if (!first) sb.append(" ");
            else first = false;
            sb.append(t.toString());
        }
        sb.append(getOuterBrackets()[1]);
        return sb.toString();
    }
    
    /**
     * Shallow counts top-level entries, while deep counts the tokens inside nested groups. For "a
     * (b c)" shallow is 2 and deep is 3. An empty nested group adds 0 when deep.
     */
    public int size(boolean deep) {
        int s = 0;
        for (MathsExpression t: getList()) {
            if (deep && !t.isToken())
                s += ((MathsGroup)t).size(true);
            else
                s++;
        }
        return s;
    }

    @Override
    public boolean isToken() {
        return false;
    }
    
    public boolean isOperatorGroup() {
        return false;
    }

    @Override
    public boolean isOperator() {
        return false;
    }

    @Override
    public void apply(MathsExpressionVisitor visitor) {
        // Children are visited only if the visitor returns true for this group.
        if (visitor.visitGroup(this)) {
            for (MathsExpression t : getList()) {
                t.apply(visitor);
            }
        }
    }

    /** equals if structs match and group imps match.
     * implementations may either strictly prohibit cross-class equals (like this impl)
     * or compare their getters to others' getters  
     **/
    @Override
    public boolean equals(Object obj) {
        // Brackets are not compared, so "(a b)" equals "[a b]". A plain group never equals an
        // operator group.
        if (!(obj instanceof MathsGroup)) return false;
        if (((MathsGroup)obj).isToken()!=isToken()) return false;
        if (((MathsGroup)obj).isOperatorGroup()!=isOperatorGroup()) return false;
        Iterator<MathsExpression> ti1 = getList().iterator();
        Iterator<MathsExpression> ti2 = ((MathsGroup)obj).getList().iterator();
        while (ti1.hasNext() && ti2.hasNext()) {
            if (!ti1.next().equals(ti2.next())) return false;
        }
        // both should end now ..
        if (ti1.hasNext() || ti2.hasNext()) return false;
        return true;
    }
    
}
