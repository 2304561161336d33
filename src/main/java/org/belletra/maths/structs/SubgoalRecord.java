/*
 * Plain mutable record of one subgoal: the prover name, the quantifiers, the assumptions and the
 * conclusion, with each assumption and conclusion keeping its source text beside a parse tree.
 * Fields are public and filled in by callers; assms and concl start null, while quantifiers starts
 * as an empty list.
 */
package org.belletra.maths.structs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SubgoalRecord {
    
    public static class Quantifier {
        public String text;
        public String quantifierWord;
        public Set<String> quantifiedVars;
        
        public Quantifier(String text, String quantifierWord, String... quantifiedVars) {
            this.text = text; this.quantifierWord = quantifierWord;
            // A LinkedHashSet drops repeated variable names while keeping first-seen order, so the
            // names x, x, y are stored as x, y.
            this.quantifiedVars = new LinkedHashSet<String>(); 
            for (String v: quantifiedVars)
                this.quantifiedVars.add(v);
        }
        
        public String toString() { return text; }
    }
    
    public static class Assumption {
        public String text;
        public MathsExpression parseTree;
        
        public Assumption(String text, MathsExpression parseTree) {
            this.text = text; this.parseTree = parseTree;
        }
        
        public String toString() { return text; }
    }
    
    public static class Conclusion {
        public String text;
        public MathsExpression parseTree;
        
        public Conclusion(String text, MathsExpression parseTree) {
            this.text = text; this.parseTree = parseTree;
        }
        
        public String toString() { return text; }        
    }
    
    /** record of a prime subgoal;
     * after terms are proved they have no assumptions (as those are needed to prove
     * the term, and the full set of assumptions (in cube) for which they are relevant is unknown)
     * **/
    public SubgoalRecord(String proverName) {
        proverType = proverName;
    }
    public String proverType;
    public List<Quantifier> quantifiers = new ArrayList<Quantifier>();
    public List<Assumption> assms;
    public Conclusion concl;
    
    /**
     * Only the assumptions and the conclusion are printed, and each part is skipped when null;
     * e.g. assumptions a and b with conclusion c give ASSMS='a';'b';CONCL='c'. Quantifiers and
     * proverType never appear.
     */
    public String toString() { 
        StringBuffer sb = new StringBuffer();
        if (assms!=null) {
            sb.append("ASSMS=");
            for (Assumption a : assms)
                sb.append("'"+a.toString()+"';");
        }
        if (concl!=null)
            sb.append("CONCL='"+concl+"'");
        return sb.toString();
    }

}
