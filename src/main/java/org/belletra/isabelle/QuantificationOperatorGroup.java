/*
 * Holds a quantified expression as an operator group whose list is [quantifier word as an operator
 * token, each bound variable, body], with the word at operator index 0. The QuantWord enum maps
 * quantifier kinds to their Isabelle words; the parser uses it for reserved words and recognition.
 * The vars field keeps the list passed in, alongside the group's own list.
 */
package org.belletra.isabelle;

import java.util.ArrayList;
import java.util.List;

import org.belletra.maths.structs.MathsExpression;
import org.belletra.maths.structs.MathsOperatorToken;
import org.belletra.maths.structs.MathsToken;

public class QuantificationOperatorGroup extends IsabelleOperatorGroup {

    /** the quantified variables */
    final List<MathsToken> vars;

    public enum QuantWord {
        FOR_ALL("ALL"),
        EXISTS("EX"),
        EXISTS_UNIQUE("EX!"),
        HILBERT_CHOICE("SOME"),
        HILBERT_SINGLE_CHOICE("THE");
        
        private String isabelleWord;
        QuantWord(String isabelleWord) {
            this.isabelleWord = isabelleWord;
        }
        public String getIsabelleWord() { return isabelleWord; }
        /**
         * Only FOR_ALL is true; the parser then turns a restricting clause into an implication
         * premise, and conjoins it for every other word.
         */
        public boolean isConditionalImplicatory() {
            if (this==FOR_ALL) return true;
            return false;
        }
    }

    
    /**
     * Exact, case-sensitive match: "EX!" gives EXISTS_UNIQUE and "all" gives null; a null input
     * throws from input.equals.
     */
    public static QuantWord getQuantificationWordFromIsabelleWord(String input) {
        for (QuantWord q: QuantWord.values()) {
            if (input.equals(q.getIsabelleWord())) return q;
        }
        return null;
    }
    
    public QuantificationOperatorGroup(String quantWord, List<MathsToken> vars, MathsExpression expression,
            String[] outerBrackets) {
        super(makeList(quantWord, vars, expression), outerBrackets, 0);
        // Stores the same list reference that was passed in.
        this.vars = vars;
    }

    private static List<MathsExpression> makeList(String quantifierType, 
            List<MathsToken> quantifiedVars, 
            MathsExpression expression) {
        List<MathsExpression> result = new ArrayList<MathsExpression>();
        result.add(new MathsOperatorToken(quantifierType));
        for (MathsToken var: quantifiedVars)
            result.add(var);
        result.add(expression);
        return result;
    }
    
    /**
     * Read back from the token at position 0, so it is the string given to the constructor rather
     * than a QuantWord.
     */
    public String getQuantificationWord() { return get(0).toString(); }

    public List<MathsToken> getQuantifiedVars() { return vars; }
    
    public MathsExpression getUnderlyingExpression() { return getLast(); }
    
    /**
     * Renders the word, each variable after a space, then ". " and the body, inside the outer
     * brackets, e.g. (ALL x y. P x y) with round brackets.
     */
    public String toString() {
        List<MathsExpression> terms = getList();
        StringBuffer result = new StringBuffer();
        result.append(getOuterBrackets()[0]);
        result.append(get(0).toString());
        for (int i=1; i<terms.size()-1; i++)
            result.append(" "+get(i));
        result.append (". "+getLast());
        result.append(getOuterBrackets()[1]);
        return result.toString();
    }

}
