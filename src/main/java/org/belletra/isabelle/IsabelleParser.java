/*
 * Parses and renders Isabelle-style logic on top of a two-pass parser base, supplying the operator
 * precedence table, bracket pairs, quantifier reserved words and token-continuation rules that the
 * base consults. expandCustom intercepts each term list: lists in assumption brackets become an
 * IsabelleAssumptionsGroup split on ";", lists containing "." are tried as quantifications, and
 * the rest fall back to the base expansion. createOperatorGroup and recreateOperatorGroup pick the
 * Isabelle group subclass for each built node. toObjectLevel and toMetaLevel rewrite parsed trees
 * between "==>" over assumption lists and "-->" over conjunctions, using newConjunction and
 * prepareForUseWithOp to add round brackets only where precedence needs them. A rejected
 * quantification is reported as a WARN problem and parsed as an ordinary expression.
 */
package org.belletra.isabelle;

import static org.belletra.maths.structs.MathsGroup.BRACKETS_ISABELLE_ASSUMPTIONS;
import static org.belletra.maths.structs.MathsGroup.BRACKETS_NONE;
import static org.belletra.maths.structs.MathsGroup.BRACKETS_ROUND;
import static org.belletra.maths.structs.MathsGroup.BRACKETS_SQUARE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.belletra.isabelle.QuantificationOperatorGroup.QuantWord;
import org.belletra.maths.structs.DefaultProblemListener;
import org.belletra.maths.structs.MathsExpression;
import org.belletra.maths.structs.MathsExpressionParserAbstract;
import org.belletra.maths.structs.MathsExpressions;
import org.belletra.maths.structs.MathsGroup;
import org.belletra.maths.structs.MathsOperatorGroup;
import org.belletra.maths.structs.MathsOperatorToken;
import org.belletra.maths.structs.MathsToken;
import org.belletra.maths.structs.ProblemListener;
import org.belletra.maths.structs.ProblemListener.DefaultProblem;
import org.belletra.maths.structs.ProblemListener.ProblemLevel;

/** 
 * parser and renderer for Isabelle syntax
 * 
 * deals with most of these:
 * <li>/\ &
 * <li>=/ ~=
 * <li>\/ |
 * <li>--> <-> ==>
 * <li>quantifications such as ALL, EX, EX!, SOME, THE
 * <li>\<lbrakk> ... \<rbrakk> assumption groups
 * <p>
 * 
 * main API call {@link #toObjectLevel(MathsExpression)} and {@link #toMetaLevel(MathsExpression)}
 * which convert between meta-level and object-level implications
 */
public class IsabelleParser extends MathsExpressionParserAbstract.TwoPassParser {
    
    private static final String[] ADDITIONAL_RESERVED_WORDS;
    static {
        // Collected once at class load in enum declaration order; the LinkedHashSet drops repeated
        // words while keeping that order.
        Set<String> resvWords = new LinkedHashSet<String>();
        for (QuantWord qw : QuantificationOperatorGroup.QuantWord.values())
            resvWords.add(qw.getIsabelleWord());
        ADDITIONAL_RESERVED_WORDS = 
            resvWords.toArray(new String[resvWords.size()]);
    }

    /**
     * Type annotation operator; a "\<Colon>" token is rewritten to this by expandWithOperators so
     * both spellings rank together.
     */
    public static final String COLON_TYPE_OPERATOR = "::";

    /** the Isabelle operators, in precedence order from highest to lowest */
    public static final Operator[][] ISABELLE_OPERATORS_RANKED = new Operator[][] { 
        new Operator[] {            new Infix("^", -1), new Infix("^^", -1) },

        // unary minus
        new Operator[] {            new Operator("-", 1, 1, 0, 0, false, false)},
        
        new Operator[] {            new Infix("*", 0), new Infix("/", -1) },
        new Operator[] {            new Infix("+", 0), new Infix("-", -1) },
        new Operator[] {            new Infix(COLON_TYPE_OPERATOR, 0),  },
        new Operator[] {            new Infix("<", null), new Infix(">", null), new Infix("<=", null), new Infix(">=", null) },
        // negation ranks here, not at the top
        new Operator[] {            new Operator("~", 1, 1, 0, 0, false, false), },
        new Operator[] {            new Infix("=/", -1), new Infix("=", 0) },
        new Operator[] {            new Infix("~=", -1),                       },
        new Operator[] {            new Infix("&", 0), new Infix("/\\", 0) },
        new Operator[] {            new Infix("|", 0), new Infix("\\/", 0) },
        new Operator[] {            new Infix("-->", 1), new Infix("<->", 0) }, // [ 1 because right-associative]
        new Operator[] {            new Infix("==>", 1),         },
                
        new Operator[] {            }, // last one should be empty
    };
    

    /**
     * Operators for which prepareForUseWithOp leaves a nested group of the same operator
     * unbracketed, so (a & b) & c renders as a & b & c; "-" and "/" are absent, so a nested a - b
     * under "-" keeps its brackets.
     */
    public static final String[] ISABELLE_OPERATORS_ASSOCIATIVE = new String[] {
        "*", "+", "&", "/\\", "|", "\\/"};
    
    public static final String[] ISABELLE_NUMERIC_OPERATORS = new String[] {
        "*", "/", "+", "-"
    };
    
    public IsabelleParser() {
        // The WARN problems raised for rejected quantifications go to this listener, which is
        // built with the ERROR and FATAL levels.
        this(new DefaultProblemListener(ProblemLevel.ERROR, ProblemLevel.FATAL));
    }

    public IsabelleParser(ProblemListener problemListener) {
        super(problemListener);
    }

    /**
     * Returns the shared static table itself, so a caller changing it would change precedence for
     * every parser instance.
     */
    public Operator[][] getOperatorsRanked() { return ISABELLE_OPERATORS_RANKED; }
    
    /**
     * A fresh outer array is built on each call, but its elements are the shared MathsGroup
     * bracket constants.
     */
    protected String[][] getBracketPairs() {
        return new String[][] {
                BRACKETS_ISABELLE_ASSUMPTIONS,
                BRACKETS_ROUND,
                BRACKETS_SQUARE
        };
    }

    @Override
    protected String[] getAdditionalReservedWords() {
        return ADDITIONAL_RESERVED_WORDS;
    }

    @Override
    protected Boolean isContinuationOfSingleTerm(String charsSoFar, char nextChar) {
        // An Isabelle symbol escape such as "\<lbrakk>" stays one term until its closing ">" has
        // been read; this check runs before the base rules so they cannot split the escape.
        if (charsSoFar.startsWith("\\<") && charsSoFar.indexOf(">") == -1) return true;
        Boolean superSays = super.isContinuationOfSingleTerm(charsSoFar, nextChar);
        if (superSays!=null) return superSays;
        // Reached only when the base class has no opinion: a term starting with an apostrophe,
        // such as 'a, keeps growing while Java identifier characters follow; null leaves the
        // decision to the caller.
        if (charsSoFar.startsWith("'")) {
            return Character.isJavaIdentifierPart(nextChar);
        }
        return null;
    }
    
    protected MathsExpression expandWithOperators(MathsExpression input) {
        // Matched case-insensitively and only for a lone token, so "\<colon>" is rewritten too,
        // while a group containing it is passed on to the base.
        if (input instanceof MathsToken && input.toString().equalsIgnoreCase("\\<Colon>"))
            return MathsExpressions.newToken("::", true);
        return super.expandWithOperators(input);
    }
    
    @Override
    protected MathsExpression expandCustom(List<MathsExpression> inputTerms, 
            String[] brackets) {
        // Assumption brackets are handled before the "." scan, so a "." inside assumption brackets
        // is never read as a quantification here.
        if (brackets!=null && brackets[0].equals(BRACKETS_ISABELLE_ASSUMPTIONS[0])) {
            return expandAssumptionGroup(inputTerms);
        }

        // Index of the first "." token only, or -1 when there is none; a later "." stays inside
        // the body terms.
        int fullStopFound = -1;
        int i=0;
        for (MathsExpression ti: inputTerms) {
            if (ti.isToken() && ".".equals(ti.toString())) {
                fullStopFound = i;
                break;
            }
            i++;
        }
        if (fullStopFound >=0) {
            // looks like a quantification 
            IsabelleOperatorGroup quantTermApplied = expandQuantificationGroup(inputTerms, fullStopFound, brackets);
            if (quantTermApplied!=null)
                // identified as term; null means not (or couldn't decode)
                return quantTermApplied;
            // otherwise fall through and treat as a normal expression
        }
        // Reached for lists without ".", and for lists whose quantification was rejected with a
        // warning.
        return super.expandCustom(inputTerms, brackets);
        
    }

    /**
     * Splits on ";" tokens and expands each segment without brackets, so [A; B; C] gives three
     * assumptions and an input with no ";" gives one; an empty segment, from a trailing or doubled
     * ";", is still passed to expandWithOperators.
     */
    private IsabelleAssumptionsGroup expandAssumptionGroup(List<MathsExpression> inputTerms) {
        List<MathsExpression> assms = new ArrayList<MathsExpression>();
        int lastBreak = -1;
        for (int i=0; i<inputTerms.size(); i++) {
            if (inputTerms.get(i).isToken() && ";".equals(inputTerms.get(i).toString())) {
                assms.add( expandWithOperators(inputTerms.subList(lastBreak+1, i), BRACKETS_NONE));
                lastBreak = i;
            }
        }
        assms.add( expandWithOperators(inputTerms.subList(lastBreak+1, inputTerms.size()), BRACKETS_NONE));
        IsabelleAssumptionsGroup result = new IsabelleAssumptionsGroup(assms);
        return result;
    }

    @Override
    protected IsabelleOperatorGroup createOperatorGroup(List<MathsExpression> outputTerms,
            String[] brackets, int operatorIndex) {
        
        // A bracket-only group (negative operator index) in assumption brackets becomes an
        // assumptions group; the bracket check is evaluated only when the index is negative.
        if (operatorIndex<0 && brackets[0].equalsIgnoreCase(BRACKETS_ISABELLE_ASSUMPTIONS[0])) {
            return new IsabelleAssumptionsGroup(outputTerms);
        }
        // Both "-->" and "==>" give an IsabelleImplicationGroup, which toObjectLevel, toMetaLevel
        // and expandQuantificationGroup rely on for getAssumptions, getConclusion and getOperator.
        if (outputTerms.get(operatorIndex).isToken() &&  
                isImplicationOperator(outputTerms.get(operatorIndex).toString()))
            return new IsabelleImplicationGroup(outputTerms, brackets, operatorIndex);
        
        return new IsabelleOperatorGroup(outputTerms, brackets, operatorIndex);
    }

    @Override
    public MathsOperatorGroup recreateOperatorGroup(List<MathsExpression> outputTerms, String[] brackets,
            int operatorIndex, MathsOperatorGroup oldGroup) {
        // The rebuilt list has the layout [word, variables..., body], so every middle term is cast
        // to MathsToken; the word is taken from the old group, not from outputTerms.
        if (oldGroup instanceof QuantificationOperatorGroup) {
            // terms between the quantification word and the expression are the variables
            List<MathsToken> vars = new ArrayList<MathsToken>();
            for (MathsExpression v : outputTerms.subList(1, outputTerms.size()-1))
                vars.add( (MathsToken) v);
            return new QuantificationOperatorGroup( ((QuantificationOperatorGroup)oldGroup).getQuantificationWord(),
                    vars, outputTerms.get(outputTerms.size()-1), brackets);
        }
        return super.recreateOperatorGroup(outputTerms, brackets, operatorIndex, oldGroup);
    }
    
    /**
     * Used only as the cause carried inside a WARN problem, never thrown by this parser.
     */
    public static class InvalidQuantification extends Exception {
        private static final long serialVersionUID = 1L;
        public InvalidQuantification(String message) {
            super(message);
        }
    }
    
    /**
     * Expects inputTerms as [quantifier word, variable terms..., ".", body terms...]; for "ALL x y
     * . P x y" fullStopFound is 3. Returns null, after a warning, whenever the list does not fit
     * that shape.
     */
    private IsabelleOperatorGroup expandQuantificationGroup(List<MathsExpression> inputTerms, int fullStopFound, String[] outerBrackets) {
        // A "." at position 0 or 1 leaves no room for both the word and at least one variable.
        if (fullStopFound<2) {
            problemListener.onProblem(new DefaultProblem(ProblemLevel.WARN,
                    new InvalidQuantification(
                    "full stop found but too early to be quantification, in " + inputTerms + "; treating as normal expression")
                    ));
            return null;
        }
        // A final "." leaves no body terms.
        if (fullStopFound==inputTerms.size()-1) {
            problemListener.onProblem(new DefaultProblem(ProblemLevel.WARN,
                    new InvalidQuantification(
                    "full stop found but too late to be quantification, in " + inputTerms + "; treating as normal expression")
                    ));
            return null;
        }
        // The word must match one of the enum's Isabelle words exactly, including case, so "all"
        // is rejected.
        QuantWord quantWord = QuantificationOperatorGroup.getQuantificationWordFromIsabelleWord(inputTerms.get(0).toString());
        if (quantWord==null) {
            problemListener.onProblem(new DefaultProblem(ProblemLevel.WARN,
                    new InvalidQuantification(
                    "full stop found but not a recognised quantification expression " + inputTerms.get(0) + ", in " + inputTerms + "; treating as normal expression")
                    ));
            return null;
        }
        MathsExpression implicitClause = null;
        List<MathsToken> vars = new ArrayList<MathsToken>();
        // Each variable term is flattened and its non-operator tokens are collected; the first
        // other element ends the variable list.
        for (int i=1; i<fullStopFound; i++) {
            MathsGroup tl = MathsExpressions.flatten(inputTerms.get(i));
            for (MathsExpression tli : tl.getList()) {
                if (tli instanceof MathsToken && !((MathsToken)tli).isOperator())
                    vars.add( (MathsToken) tli);
                else {
                    // An operator is accepted only straight after exactly one variable, as in "ALL
                    // x > 0 . P x"; then the variable plus the terms from i up to "." are expanded
                    // into the implicit clause, here x > 0, and setting i to fullStopFound plus
                    // the break end both loops.
                    if (!((MathsToken)tli).isOperator() || vars.size()!=1) {
                        problemListener.onProblem(new DefaultProblem(ProblemLevel.WARN,
                                new InvalidQuantification(
                                "full stop found quantification variable '" + tli + "' is not valid; treating "+inputTerms+" as normal expression")
                                ));
                        return null;
                    } else { 
                        // an operator after a single variable, generate the implicit clause
                        List<MathsExpression> implicantList = new ArrayList<MathsExpression>();
                        implicantList.addAll(vars);
                        implicantList.addAll(inputTerms.subList(i, fullStopFound));
                        implicitClause = expandWithOperators(implicantList, outerBrackets);
                        i = fullStopFound;  // to skip to end of loop
                    }
                    break;
                }
            }
        }
        // The body is expanded without brackets; its own brackets are later chosen by
        // getBracketsForExpressionInExpression.
        MathsExpression result = expandWithOperators(inputTerms.subList(fullStopFound+1, inputTerms.size()), BRACKETS_NONE);
        MathsExpression nested = result;
        MathsExpression nestedWrapper = null;
        // Descends through unbracketed "==>" groups along their left operand, so for "ALL x . P x
        // ==> Q" the quantification is built around P x alone, giving (ALL x. P x) ==> Q.
        while (nested instanceof IsabelleImplicationGroup && 
                ((IsabelleImplicationGroup)nested).getOperator().toString().equals("==>") &&
                ((MathsGroup)nested).getOuterBrackets()[0].length()==0) {
            nestedWrapper = nested;
            nested = ((IsabelleImplicationGroup)nested).get(0);
        }
        if (implicitClause!=null) {
            // For ALL the clause becomes a premise: "ALL x > 0 . P x" turns into ALL x. x > 0 -->
            // P x; every other quantifier conjoins it, so "EX x > 0 . P x" turns into EX x. x > 0
            // /\ P x.
            if (quantWord.isConditionalImplicatory()) {
                nested = new IsabelleImplicationGroup(MathsExpressions.makeList(
                        prepareForUseWithOp("-->", implicitClause), MathsExpressions.newToken("-->", true), prepareForUseWithOp("-->", nested)), 
                        outerBrackets, 1);
            } else {
                nested = newConjunction(outerBrackets, implicitClause, nested);
            }
        }
        // The quantification replaces the left operand of the innermost unbracketed "==>" in
        // place, mutating the list of the group from expandWithOperators, and the outermost
        // implication is returned.
        if (nestedWrapper!=null) {
            ((IsabelleOperatorGroup)nestedWrapper).getList().set(0, new QuantificationOperatorGroup(quantWord.getIsabelleWord(), vars, nested, outerBrackets));
            return (IsabelleOperatorGroup)result;
        }
        return new QuantificationOperatorGroup(quantWord.getIsabelleWord(), vars, nested, outerBrackets);
    }

    @Override
    protected String[] getBracketsForExpression(MathsExpression expression) {
        // Assumption groups carry their own delimiters; every other top-level expression gets
        // round brackets.
        if (expression instanceof IsabelleAssumptionsGroup) return BRACKETS_NONE;
        return BRACKETS_ROUND;
    }

    @Override
    protected String[] getBracketsForExpressionInExpression(MathsExpression expression,
            MathsExpression outerGroup) {
        // Inside a quantification, an operator group whose rank is not below that of "=" is
        // bracketed, so in table order ALL x. (a & b) is bracketed while ALL x. a + b is not;
        // tokens and other terms stay bare.
        if (outerGroup instanceof QuantificationOperatorGroup) {
            if (expression instanceof IsabelleOperatorGroup) {
                String op = ((IsabelleOperatorGroup)expression).getOperator().toString();
                int opR = rankOfOperator(op);
                if (opR>=rankOfOperator("=")) return BRACKETS_ROUND;                
            }
            return BRACKETS_NONE;
        }
        // Assumptions are separated by ";", so they need no brackets of their own.
        if (outerGroup instanceof IsabelleAssumptionsGroup) return BRACKETS_NONE;
        return super.getBracketsForExpressionInExpression(expression, outerGroup);
    }

    @Override
    protected String[] getAssociativeOperators() {
        return ISABELLE_OPERATORS_ASSOCIATIVE;
    }
    
    // -----------------------------------------
    
    public MathsExpression newConjunction(String[] brackets, MathsExpression ...terms) {
        // Builds a left-nested chain of "/\" groups: for A, B, C the loop builds A /\ B and the
        // final step builds (A /\ B) /\ C, which renders as A /\ B /\ C because "/\" is
        // associative. Inner links get no brackets and only the outermost gets the given ones; one
        // term is returned unchanged without them, and at least one term is required.
        MathsExpression result = terms[0];
        if (terms.length<=1) return result;
        for (int i=1; i<terms.length-1; i++) {
            List<MathsExpression> resultList = new ArrayList<MathsExpression>();
            resultList.add(prepareForUseWithOp("/\\", result));
            resultList.add(new MathsOperatorToken("/\\"));
            resultList.add(prepareForUseWithOp("/\\", terms[i]));
            result = new IsabelleOperatorGroup(resultList, BRACKETS_NONE, 1);
        }
        
        // could be done a lot more efficiently but this works
        List<MathsExpression> resultList = new ArrayList<MathsExpression>();
        resultList.add(prepareForUseWithOp("/\\", result));
        resultList.add(new MathsOperatorToken("/\\"));
        resultList.add(prepareForUseWithOp("/\\", terms[terms.length-1]));
        result = new IsabelleOperatorGroup(resultList, brackets, 1);
        return result;
    }
    
    /**
     * Returns the term unbracketed when it is a token, a non-operator group, a group of the same
     * associative operator, or a group whose operator ranks tighter; e.g. a = b under "/\" stays
     * bare while x --> y is put in round brackets. An operator missing from the table (rank below
     * 0) is always bracketed.
     */
    private MathsExpression prepareForUseWithOp(String outerOp, MathsExpression innerTerm) {
        if (!innerTerm.isToken() && ((MathsGroup)innerTerm).isOperatorGroup()) {
            String innerOp = ((MathsOperatorGroup)innerTerm).getOperator().toString();
            if (outerOp.equals(innerOp)) {
                // if inner op is same as outer, and regards conjunction as associative, then fine
                for (String assocOp: getAssociativeOperators())
                    if (assocOp.equals(outerOp))
                        return innerTerm;
            } else {
                int nestedRank = rankOfOperator(innerOp);
                int conjRank = rankOfOperator(outerOp);
                if (nestedRank>=0 && conjRank>=0 && nestedRank<conjRank) 
                    // if inner op is higher precedence than the outer op, can be unbracketed
                    return innerTerm;
            }
            // otherwise, add brackets
            return changeBrackets(BRACKETS_ROUND, (MathsOperatorGroup)innerTerm);
        }
        return innerTerm;
    }

    /** converts meta-level implications to object-level implications,
     * joining the assumptions as a conjunction; applied recursively,
     * keeping quantifications
     * <p>
     * */
    public MathsExpression toObjectLevel(MathsExpression input) {
        // Tokens are returned unchanged and end the recursion.
        if (input instanceof MathsToken)
            // nothing to do for tokens
            return input;
        
        if (input instanceof QuantificationOperatorGroup) {
            // The word, variables and brackets are kept, and only the body is converted.
            return new QuantificationOperatorGroup( ((QuantificationOperatorGroup)input).getQuantificationWord(), 
                    ((QuantificationOperatorGroup)input).getQuantifiedVars(), 
                    toObjectLevel(((QuantificationOperatorGroup)input).getUnderlyingExpression()),
                    ((QuantificationOperatorGroup)input).getOuterBrackets());
        }

        // The assumptions are joined into a round-bracketed conjunction and the group is rebuilt
        // with "-->" and its original outer brackets; the generic step below then converts both
        // sides recursively.
        if (input instanceof IsabelleImplicationGroup) {
            IsabelleImplicationGroup inImpl = (IsabelleImplicationGroup)input;
            List<MathsExpression> resultList = new ArrayList<MathsExpression>();
            resultList.add(tidyBrackets(newConjunction(BRACKETS_ROUND, inImpl.getAssumptions().toArray(new MathsExpression[0])), null, null, false));
            resultList.add(new MathsOperatorToken("-->"));
            resultList.add(tidyBrackets(inImpl.getConclusion(), null, null, false));
            input = new IsabelleImplicationGroup(resultList, ((IsabelleImplicationGroup)input).getOuterBrackets(), 1);
        }
        // shouldn't result in a nested expression of the form ? ==> P /\ (Q ==> R) because
        // the client should have tidied the input
        
        MathsOperatorGroup g = (MathsOperatorGroup) input;
        // Every child, operator token included, is converted and the group is rebuilt through
        // recreateOperatorGroup, so any input that is not a token here must be a
        // MathsOperatorGroup for the cast above.
        List<MathsExpression> newTerms = new ArrayList<MathsExpression>();
        for (MathsExpression t : g.getList())
            newTerms.add( toObjectLevel(t) );
        return recreateOperatorGroup(newTerms, g.getOuterBrackets(), g.getIndexOfOperator(), g);
    }
    
    /**
     * Works only at the top: leading ALL layers are removed recursively, other quantifiers and
     * non-implications are returned unchanged, and the conclusion is not converted further.
     */
    public MathsExpression toMetaLevel(MathsExpression input) {
        if (input instanceof QuantificationOperatorGroup) {
            // strip quantification if universal
            if ("ALL".equals( ((QuantificationOperatorGroup)input).getQuantificationWord() ))
                return toMetaLevel( ((QuantificationOperatorGroup)input).getUnderlyingExpression() );
            else
                return input;
        }

        if (!(input instanceof IsabelleImplicationGroup)) {
            return input;
        }
        
        IsabelleImplicationGroup inImpl = (IsabelleImplicationGroup)input;
        List<MathsExpression> resultList = new ArrayList<MathsExpression>();
        // A left side that is already an assumptions group is kept; otherwise its conjuncts,
        // without opening nested assumption groups, become the assumptions, so A /\ B --> C
        // becomes A; B ==> C inside the assumption group. The result always has no outer brackets.
        if (inImpl.get(0) instanceof IsabelleAssumptionsGroup)
            resultList.add(inImpl.get(0));
        else
            resultList.add(new IsabelleAssumptionsGroup(IsabelleParser.getConjuncts(inImpl.get(0), false)));
        resultList.add(new MathsOperatorToken("==>"));
        resultList.add(inImpl.getConclusion());
        return new IsabelleImplicationGroup(resultList, BRACKETS_NONE, 1);
    }
    
    /** Gets a list of conjuncts, forming fully or in part an expression. 
     * <p>
     * Repeatedly removes outer conjunction operator groups.
     * <p>
     * The underlying group of {@link IsabelleAssumptionsGroup} will be removed if expandAssumptionGroups is true.
     * <p>
     * Stops when non-conjunction operator groups are encountered, so that they
     * can be handled differently.
     * 
     * @see #isConjunctionOperator(String)
     * @see #newConjunction(String[], MathsExpression...)
     * */
    public static List<MathsExpression> getConjuncts(MathsExpression expression, boolean expandAssumptionGroups) {
        // Anything that is not an IsabelleOperatorGroup is a single conjunct; singleton results
        // cannot be modified.
        if (!(expression instanceof IsabelleOperatorGroup))
            return Collections.singletonList(expression);
        MathsExpression op = ((IsabelleOperatorGroup)expression).getOperator();
        // Recurses into every non-operator child, so A /\ (B & C) flattens to [A, B, C]; a group
        // with any other operator is one conjunct.
        if (op.isToken() && isConjunctionOperator(op.toString())) {
            if (!expandAssumptionGroups && expression instanceof IsabelleAssumptionsGroup)
                return Collections.singletonList(expression);
            List<MathsExpression> resultList = new ArrayList<MathsExpression>();
            for (MathsExpression term : ((IsabelleOperatorGroup)expression).getList()) {
                if (!term.isOperator())
                    resultList.addAll(getConjuncts(term, expandAssumptionGroups));
            }
            return resultList;
        } else {
            return Collections.singletonList(expression);
        }
    }
    
    public static boolean isConjunctionOperator(String text) {
        // Only "/\" and "&", after trimming, count as conjunction.
        text = text.trim();
        if ("/\\".equals(text) || "&".equals(text))
            return true;
        return false;
    }

    public static boolean isImplicationOperator(String text) {
        // Only "-->" and "==>" count, so "<->" builds a plain IsabelleOperatorGroup rather than an
        // implication group.
        text = text.trim();
        if ("-->".equals(text) || "==>".equals(text))
            return true;
        return false;
    }

    @Override
    public MathsExpression stripQuantifications(MathsExpression input, boolean deep) {
        // Every directly nested quantification layer is removed before the base class handles the
        // remainder, with deep passed through unchanged.
        if (input instanceof QuantificationOperatorGroup) {
            return stripQuantifications( ((QuantificationOperatorGroup)input).getUnderlyingExpression(), deep);
        }
        return super.stripQuantifications(input, deep);
    }
    
}
