package org.belletra.maths.structs;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for parsers that build operator groups. Rank index 0 binds tightest, and the splitting
 * below picks the highest rank present as the loosest operator.
 */
public abstract class MathsExpressionParserAbstract {

    protected ProblemListener problemListener;

    public MathsExpressionParserAbstract(ProblemListener problemListener) {
        this.problemListener = problemListener;
    }

    public ProblemListener getProblemListener() {
        return problemListener;
    }

    
    /** list of operators by rank (index 0 is lowest rank) with left and right argument counts */
    protected abstract Operator[][] getOperatorsRanked();

    /**
     * Matches by name only, so an operator counts whatever its argument counts.
     */
    public boolean isOperator(String op) {
        return rankOfOperator(op) >= 0;
    }


    /**
     * Argument counts are ranges, e.g. min 0 and max 1 after allows an optional right argument.
     * equals compares all fields exactly.
     */
    public static class Operator {
        final String op;
        final int minArgsAfter;
        final int maxArgsAfter;
        final int minArgsBefore;
        final int maxArgsBefore;
        final boolean leftAssociative;
        final boolean rightAssociative;
        
        public Operator(String op, int minArgsAfter, int maxArgsAfter, int minArgsBefore, int maxArgsBefore, boolean leftAssociative, boolean rightAssociative) {
            super();
            this.op = op;
            this.minArgsAfter = minArgsAfter;
            this.maxArgsAfter = maxArgsAfter;
            this.minArgsBefore = minArgsBefore;
            this.maxArgsBefore = maxArgsBefore;
            this.leftAssociative = leftAssociative;
            this.rightAssociative = rightAssociative;
        }
        
        public String toString() { return op; }
        
        /** considers whether this Operator matches the given Operator by structure (name, number of args) */
        public boolean equals(Object _target) {
            if (!(_target instanceof Operator)) return false;
            if (!op.equals(((Operator)_target).op)) return false;
            if (minArgsAfter!=((Operator)_target).minArgsAfter) return false;
            if (maxArgsAfter!=((Operator)_target).maxArgsAfter) return false;
            if (minArgsBefore!=((Operator)_target).minArgsBefore) return false;
            if (maxArgsBefore!=((Operator)_target).maxArgsBefore) return false;
            if (leftAssociative!=((Operator)_target).leftAssociative) return false;
            if (rightAssociative!=((Operator)_target).rightAssociative) return false;
            return true;
        }
    }
    
    /** as an operator, but where the number of arguments is not strictly defined */
    public static class OperatorUsage extends Operator {
        public OperatorUsage(String op, int numArgsAfter, int numArgsBefore) {
            super(op, numArgsAfter, numArgsAfter, numArgsBefore, numArgsBefore, false, false);
        }
        /** considers whether this OperatorUsage fits within the argument ranges (before and after) of the given operator */
        public boolean equals(Object _target) {
            if (!(_target instanceof Operator)) return false;
            if (!op.equals(((Operator)_target).op)) return false;
            if (minArgsAfter < ((Operator)_target).minArgsAfter) return false;
            if (maxArgsAfter > ((Operator)_target).maxArgsAfter) return false;
            if (minArgsBefore < ((Operator)_target).minArgsBefore) return false;
            if (maxArgsBefore > ((Operator)_target).maxArgsBefore) return false;
            return true;
        }
    }
    public static class Infix extends Operator {
        /** associativity -1 for left-associative, +1 for right-associative,
         * 0 for both, null for neither */
        public Infix(String op,Integer associativity) {
            // Exactly one argument each side. For example, -1 gives left-only, 0 gives both flags
            // and null gives neither.
            super(op, 1,1,1,1, associativity!=null && associativity<=0, associativity!=null && associativity>=0);
        }
    }
        
    /**
     * First match by name in rank order, so a name defined at several ranks gets the lowest.
     * Returns -1 when unknown.
     */
    protected int rankOfOperator(String s) { 
        int rank = -1;
        for (Operator[] ops: getOperatorsRanked()) {
            rank++;
            for (Operator op: ops) {
                if (s.equals(op.op)) {
                    return rank;
                }
            }
        }
        return -1; 
    }
    /**
     * Uses opX.equals, so a usage matches by range and a defined Operator by exact structure.
     */
    protected int rankOfOperator(Operator opX) { 
        int rank = -1;
        for (Operator[] ops: getOperatorsRanked()) {
            rank++;
            for (Operator op: ops) {
                if (opX.equals(op)) {
                    return rank;
                }
            }
        }
        return -1; 
    }
    /**
     * Returns the first defined operator, lowest rank first, that the usage fits, or null when
     * none fits.
     */
    protected Operator getOperatorFromUsage(Operator opOrUsage) {
        for (Operator[] ops: getOperatorsRanked()) {
            for (Operator op: ops) {
                if (opOrUsage.equals(op)) {
                    return op;
                }
            }
        }
        return null;
    }
    
    /** returns the parsed MathsExpression, e.g. using TwoPassParser */
    public abstract MathsExpression parse(String exp);
    
    /** returns an operator group with the given terms, where the operator is the term at operatorIndex */
    protected abstract MathsOperatorGroup createOperatorGroup(List<MathsExpression> terms, String[] brackets, int operatorIndex);

    /** input: we are given a MathsexpressionGroup EG :
     * { MathsToken("a") MathsToken("+") MathsToken("b") _MathsToken("/") MathsToken("c") MathsToken("+") MathsToken("d") _ }
     * output: better to output:
     * MathsOperatorGroup: exp1
     * - List: { MathsToken("a") _MathsToken("+") 
     * { MathsOperatorGroup: exp2
     * - List: { MathsToken("b") _MathsToken("/") MathsToken("c") _}
     * _ 
     * MathsToken("+")
     * MathsToken("d") _ }
     * 
     * each exp is created with createOperatorGroup()
     */
    public static abstract class TwoPassParser extends MathsExpressionParserAbstract {
        
        public TwoPassParser(ProblemListener problemListener) { super(problemListener); }

        @Override
        public MathsExpression parse(String input) {
            // The first pass only tokenises and groups by brackets. Operators are nested into
            // groups afterwards.
            MathsExpression firstPass = getFirstPassGroupOnlyParser(getProblemListener()).parse(input);
            return expandWithOperators(firstPass);
        }
        
        protected MathsExpressionParserAbstract getFirstPassGroupOnlyParser(ProblemListener pl) {
            // Delegates operator names to this parser so multi-character operators are tokenised
            // as single terms.
            return new MathsExpressions.GroupOnlyParser(pl) {
                @Override
                public boolean isOperator(String s) {
                    return TwoPassParser.this.isOperator(s);
                }
                @Override
                protected String[][] getBracketPairs() {
                    if (TwoPassParser.this.getBracketPairs()!=null)
                        return TwoPassParser.this.getBracketPairs();
                    return super.getBracketPairs();
                }
                @Override
                protected boolean isContinuationOfSingleTerm(String charsSoFar, char nextChar) {
                    Boolean subClassSays = TwoPassParser.this.isContinuationOfSingleTerm(charsSoFar, nextChar);
                    if (subClassSays!=null) 
                        return subClassSays;
                    return super.isContinuationOfSingleTerm(charsSoFar, nextChar);
                }
            };
        }
        
        /** bracket pairs to use in the internal group-only parser, or null to use its defaults */
        protected String[][] getBracketPairs() {
            return null;
        }

        /** return additional reserved words (e.g. "sin" if expression ' 2 * sin x  ' will fail) 
         * to be returned in internal group-only parser */
        protected String[] getAdditionalReservedWords() {
            return new String[0];
        }
        
        /** returns true if the given sequence is a substring of any other we are aware of (either an operator or the additional reserved words) */
        /** returns null if not defined here (delegate to other parser) */
        protected Boolean isContinuationOfSingleTerm(String charsSoFar, char nextChar) {
            String newCandidateOperator = charsSoFar + nextChar;
            boolean foundExactMatchOfCharsSoFar = false;
            for (Operator[] ops: getOperatorsRanked())
                for (Operator op: ops) {
                    if (op.op.startsWith(newCandidateOperator)) 
                        return true;
                    if (op.op.equals(charsSoFar))
                        foundExactMatchOfCharsSoFar = true;
                }
            for (String rw: getAdditionalReservedWords())
                if (rw.startsWith(newCandidateOperator)) 
                    return true;
            if (!foundExactMatchOfCharsSoFar) return null;
            // chars so far are exactly an operator, which ends here
            return false;
        }
        
        public static class OperatorNotFound extends Exception {
            private static final long serialVersionUID = 1L;
            public final List<MathsExpression> terms;
            public OperatorNotFound(List<MathsExpression> terms) {
                this("No operator found in "+terms, terms);
            }
            public OperatorNotFound(String message, List<MathsExpression> terms) {
                super(message);
                this.terms = terms;
            }
        }
        
        /** returns what the given MathsExpression should be replaced with */
        protected MathsExpression expandWithOperators(MathsExpression input) {
            if (input instanceof MathsToken)
                return input;
            // Anything other than a token must be a MathsGroup for the cast below.
            if (!(input instanceof MathsGroup)) {
                problemListener.onProblem(new ProblemListener.DefaultProblem(ProblemListener.ProblemLevel.FATAL, new Error("Not sure how to handle input of type '"+input.getClass()+"'")));
            }
            return expandWithOperators(((MathsGroup)input).getList(), ((MathsGroup)input).getOuterBrackets());
        }

        /** returns expanded if there is only one term,
         * otherwise returns null if more than one term */
        protected MathsExpression expandWithOperatorsIfTrivial(List<MathsExpression> inputTerms, String[] brackets) {
            if (inputTerms.size()==1) {
                if (inputTerms.get(0) instanceof MathsToken) {
                    return inputTerms.get(0);
                } else if (inputTerms.get(0) instanceof MathsGroup) {
                    String[] interiorBrackets = ((MathsGroup)inputTerms.get(0)).getOuterBrackets();
                    // A nested group's non-empty opening bracket replaces the outer brackets, e.g.
                    // none outside and "(" inside gives "(".
                    if (interiorBrackets!=null && interiorBrackets[0].length()>0) {
                        // the nested group's own brackets take precedence
                        brackets = interiorBrackets;
                    }
                    return expandWithOperators(((MathsGroup)inputTerms.get(0)).getList(), brackets);
                }
            }
            return null;
        }
        
        /** returns a complete expression result for the given input if i don't want to use the standard limited-argument (2-way splitting) algorithm */ 
        protected MathsExpression expandCustom(List<MathsExpression> inputTerms, String[] brackets) {
            return null;
        }

        /** splits the terms around the loosest-binding operator, expanding each side recursively */        
        protected MathsExpression expandWithOperators(List<MathsExpression> inputTerms, String[] brackets) {
            // single term needs no splitting
            MathsExpression trivial = expandWithOperatorsIfTrivial(inputTerms, brackets);
            if (trivial!=null)
                return trivial;
            MathsExpression custom = expandCustom(inputTerms, brackets);
            if (custom!=null)
                return custom;
            
            int termIndex = 0;
            List<Integer> opsFound = new ArrayList<Integer>();
            for (MathsExpression ti : inputTerms) {
                if (ti.isOperator()) {
                    // Terms flagged as operators are split on only if this parser defines them by
                    // name.
                    if (isOperator(ti.toString())) {
                        opsFound.add(termIndex);
                    }
                }
                termIndex++;
            }

            List<MathsExpression> outputTerms = new ArrayList<MathsExpression>();
            if (opsFound.isEmpty()) {
                // no operators: expand each term, warn, and group as is
                for (MathsExpression ti : inputTerms)
                    outputTerms.add(expandWithOperators(ti));
                problemListener.onProblem(new ProblemListener.DefaultProblem(ProblemListener.ProblemLevel.WARN, new OperatorNotFound(inputTerms)));
                // Operator index 0 here is only nominal, since no term is an operator.
                return createOperatorGroup(outputTerms, brackets, 0);
            }
 
            int highestIndex = -1;
            int rankOfHighestIndex = -1;
            Operator bestOp = null;
            for (int j=0; j<opsFound.size(); j++) {
                int opI = opsFound.get(j);
                MathsExpression opT = inputTerms.get(opI);
                
                // Checks only the term's operator flag, not whether this parser defines it.
                boolean precededByOperator = (opI > 0 && inputTerms.get(opI-1).isOperator()); 

                // After-count is 1 unless last. Before-count is 1 unless first or following
                // another operator, so '-' in "a * - b" is used as a prefix.
                OperatorUsage opSided = new OperatorUsage(opT.toString(), (opI+1<inputTerms.size()?1:0), 
                        (opI>0 && !precededByOperator ? 1 : 0));
                Operator opX = getOperatorFromUsage(opSided);
                if (opX==null) {
                    // no op defined; assume generic
                    opX = opSided;
                }
                
                int thisRank = rankOfOperator(opX);
                // An operator directly after another is given the tightest rank, so the preceding
                // operator is split first and this one stays with its argument.
                if (precededByOperator && thisRank >= 0) {
                    // this will require the arg to be resolved after
                    thisRank = 0;
                }
                
                if (thisRank >= 0) {
                    // Equal rank replaces the current choice only via the associativity rule
                    // below. bestOp is non-null here, because a rank of 0 or more means
                    // getOperatorFromUsage found a match.
                    if (rankOfHighestIndex==-1 || thisRank >= rankOfHighestIndex) {
                    	boolean thisOpIsLoosest = (rankOfHighestIndex==-1 || thisRank > rankOfHighestIndex);
                        // for non-loose-but-equals (meaning whether this or the best op evaluates more at the right or more at the left)
                        if (!thisOpIsLoosest && (opX.rightAssociative || opX.leftAssociative)) {
                            // use the first in a RR sequence, but use latest in a LL sequence
                            thisOpIsLoosest = !bestOp.rightAssociative || bestOp.leftAssociative;
                        }
                        if (thisOpIsLoosest) {
                        	// split at the loosest-binding operator found so far
                            highestIndex = j;
                            rankOfHighestIndex = thisRank;
                            bestOp = getOperatorFromUsage(opX);
                        }
                    }
                }
            }

            // Every found operator failed to fit a definition by argument count. This falls back
            // to the first operator found.
            if (highestIndex<0) {
                problemListener.onProblem(new ProblemListener.DefaultProblem(ProblemListener.ProblemLevel.WARN, new OperatorNotFound("Operator rank invalid in "+inputTerms, inputTerms)));
                highestIndex = 0;
            }
            
            // Kept flat with the operator at its own position, e.g. [a,+,b] gives index 1 and
            // [-,a] gives index 0.
            if (opsFound.size()==1 && inputTerms.size()<=3) {
                // only one operator, can just use the input
                for (MathsExpression ti : inputTerms)
                    outputTerms.add(expandWithOperators(ti));                
                return createOperatorGroup(outputTerms, brackets, opsFound.get(highestIndex));
            } else {
                // otherwise split around the chosen operator
                int idx = opsFound.get(highestIndex);
                int newIdx = 0;
                // A left side of two or more terms is regrouped recursively. A single term is
                // expanded alone, and with none the operator index stays 0.
                if (idx>1) {
                    // subList is a view of inputTerms, not a copy.
                    MathsExpression lhs = expandWithOperators(inputTerms.subList(0, idx), brackets);
                    outputTerms.add(lhs);
                    newIdx++;
                } else if (idx==1) {
                    outputTerms.add(expandWithOperators(inputTerms.get(0)));
                    newIdx++;
                }
                // handle operator itself
                outputTerms.add(expandWithOperators(inputTerms.get(idx)));
                if (inputTerms.size()>(idx+1)) {
                    MathsExpression rhs = expandWithOperators(inputTerms.subList(idx+1, inputTerms.size()), brackets);
                    outputTerms.add(rhs);
                }
                return createOperatorGroup(outputTerms, brackets, newIdx);
            }
                        
        }
        
    }
        
    /**
     * If we want to change the properties of an operator group (maybe just brackets), just expanding its terms, what should it become?
     * The default implementation makes a normal OperatorGroup; subclasses may recreate the same kind of group as oldGroup.
     */
    protected MathsOperatorGroup recreateOperatorGroup(List<MathsExpression> outputTerms, String[] brackets, int operatorIndex, MathsOperatorGroup oldGroup) {
        // Default ignores oldGroup. Subclasses can use it to keep the original group type.
        return createOperatorGroup(outputTerms, brackets, operatorIndex);
    }

    /** copies the expression; if deep, nested terms are copied too */
    public MathsExpression clone(MathsExpression base, boolean deep) {
        // Tokens are rebuilt from their text, keeping only the operator flag.
        if (base.isToken()) {
            if (base.isOperator()) {
                return new MathsOperatorToken(base.toString());
            } else
                return new MathsToken(base.toString());
        }
        
        List<MathsExpression> copy = new ArrayList<MathsExpression>();
        for (MathsExpression item : ((MathsGroup)base).getList()) {
            // A shallow copy shares the nested term objects with base.
            if (deep)
                copy.add(clone(item, true));
            else
                copy.add(item);
        }
        if (((MathsGroup)base).isOperatorGroup()) {
        	return recreateOperatorGroup(copy, ((MathsGroup)base).getOuterBrackets(), ((MathsOperatorGroup)base).getIndexOfOperator(), (MathsOperatorGroup)base);
        } else {
        	return new MathsGroup(copy, ((MathsGroup)base).getOuterBrackets());
        }
    }

    /** experimental - if deep, rebuilds the expression recursively; otherwise returns it unchanged */
    public MathsExpression stripQuantifications(MathsExpression q, boolean deep) {
        if (q.isToken())
            return q;
        
        // A shallow call returns q itself, not a copy.
        if (!deep) 
            return q;
        
        List<MathsExpression> newTerms = new ArrayList<MathsExpression>();
        for (MathsExpression exp: ((MathsGroup)q).getList()) {
            newTerms.add(stripQuantifications(exp, deep));
        }

        if (!(q instanceof MathsOperatorGroup))
            return new MathsGroup(newTerms, ((MathsGroup)q).getOuterBrackets());
        else 
            return recreateOperatorGroup(newTerms, ((MathsGroup)q).getOuterBrackets(), ((MathsOperatorGroup)q).getIndexOfOperator(), (MathsOperatorGroup)q);
    }
    
    public static final String[] DEFAULT_ASSOCIATIVE_OPERATIONS = new String[] { "+", "*", "/\\", "\\/" };
    protected String[] getAssociativeOperators() {
        return DEFAULT_ASSOCIATIVE_OPERATIONS;
    }

    /**
     * @param putWhereNice if non-null, whether to put brackets where things need to be nested for pretty-printing,
     *  e.g. to put brackets around 'd+e' in 'a*(d+e)' to avoid that being interpreted as '(a*d)+e' in 
     *  output, where we don't want it to mean that
     * @param dontPutWhereAssociative if non-null, whether NOT to put brackets in simple nested associativity statement.
     *  e.g. to remove brackets in '+a(+b)' or '+(+b)a' to be just '+ab'
     * @param dontPutOutermost, if non-null, whether NOT to put outermost brackets (if this is the whole expression) or ENFORCE adding them.
     *  e.g. to normalise '(+ b c)' to be '+bc'
     */
    public final MathsExpression tidyBrackets(MathsExpression expression, Boolean putWhereNice, Boolean dontPutWhereAssociative, Boolean dontPutOutermost) {
        // A bare token has no brackets to tidy.
        if (expression.isToken()) return expression;
        return tidyBrackets(expression, null, putWhereNice, dontPutWhereAssociative, dontPutOutermost, true);
    } 
    protected MathsExpression tidyBrackets(MathsExpression expression, MathsOperatorGroup outerGroup, Boolean putWhereNice, Boolean dontPutWhereAssociative, Boolean dontPutOutermost, boolean isOutermost) {
        if (expression.isToken()) return expression;  
        MathsOperatorGroup thisOperatorGroup = expression instanceof MathsOperatorGroup ? (MathsOperatorGroup)expression : null;
        List<MathsExpression> outputTerms = new ArrayList<MathsExpression>();
        for (MathsExpression term: ((MathsGroup)expression).getList()) {
            // Children are never outermost, so the false passed for dontPutOutermost has no effect
            // there.
            outputTerms.add(tidyBrackets(term, thisOperatorGroup, putWhereNice, dontPutWhereAssociative, false, false));
        }
        
        boolean isSameNestedAssociative = false;
        // Applies only when both operators are tokens, equal to each other, and listed in
        // getAssociativeOperators.
        if (thisOperatorGroup!=null && outerGroup!=null && thisOperatorGroup.getOperator().isToken()) {
            if (thisOperatorGroup.getOperator().equals(outerGroup.getOperator())) {
                // same operator nested in itself; check whether it is associative
                for (String assocOp: getAssociativeOperators()) {
                    if (assocOp.equals(thisOperatorGroup.getOperator().toString())) {
                        isSameNestedAssociative = true;
                        break;
                    }
                }
            }
        }
        
        // Must be a non-null array, since its first element is read below. An empty first element
        // means no brackets.
        String[] brackets = ((MathsGroup)expression).getOuterBrackets();
        // Skipped for same-operator associative nesting, which only the rule below handles.
        if (putWhereNice!=null && !isSameNestedAssociative) {
            if (putWhereNice && brackets[0].length()==0) {
                // put brackets if needed in this context
                brackets = getBracketsForExpressionInExpression(expression, outerGroup);
            } else if (!putWhereNice && brackets[0].length()>0 && thisOperatorGroup!=null && outerGroup!=null 
                    && thisOperatorGroup.getOperator().isToken() && outerGroup.getOperator().isToken()) {
                // remove brackets where the inner operator binds tighter than the outer one
                String newOp = thisOperatorGroup.getOperator().toString();
                String outerOp = outerGroup.getOperator().toString();
                int rankNew = rankOfOperator(newOp);
                int rankOuter = rankOfOperator(outerOp);
                // Lower rank binds tighter, so brackets are redundant. For example, a+(b*c)
                // becomes a+b*c when '*' ranks below '+'.
                if (rankNew>=0 && rankOuter>=0 && rankNew<rankOuter) {
                    brackets = MathsGroup.BRACKETS_NONE;
                }
            }
        }
        
        if (dontPutWhereAssociative!=null && isSameNestedAssociative) {
            if (dontPutWhereAssociative && brackets[0].length()>0) {
                // remove brackets around the nested associative group
                brackets = MathsGroup.BRACKETS_NONE;
            } else if (!dontPutWhereAssociative && brackets[0].length()==0) {
                // brackets not needed but requested, so add them
                brackets = getBracketsForExpressionInExpression(expression, outerGroup);
            }
        }
        
        // Checked last so the outermost setting overrides the two rules above.
        if (dontPutOutermost!=null && isOutermost) {
            if (!dontPutOutermost && brackets[0].length()==0) {
                // enforce outermost brackets
                brackets = getBracketsForExpression(expression);
            } else if (dontPutOutermost && brackets[0].length()>0) {
                // if outermost, remove brackets
                brackets = MathsGroup.BRACKETS_NONE;
            }
        }
        
        if (!((MathsGroup)expression).isOperatorGroup()) {
            return new MathsGroup(outputTerms, brackets);
        }
        return recreateOperatorGroup(outputTerms, brackets, ((MathsOperatorGroup)expression).getIndexOfOperator(), (MathsOperatorGroup)expression);
    }
    
    protected abstract String[] getBracketsForExpression(MathsExpression expression);
    
    protected String[] getBracketsForExpressionInExpression(MathsExpression expression, MathsExpression outerGroup) {
        return getBracketsForExpression(expression);
    }

    public MathsExpression changeBrackets(String[] brackets, MathsOperatorGroup exp) {
        // Reuses the existing term list rather than copying it.
        return recreateOperatorGroup(exp.getList(), brackets, exp.getIndexOfOperator(), exp);
    }
}
