/*
 * Turns a flat text expression into a tree of MathsToken leaves and MathsGroup nodes by splitting
 * on whitespace, bracket pairs and changes between operator and identifier characters, without
 * ranking any operators. GroupOnlyParser.parse walks the string once and sends each bracketed span
 * back through parse with that span's bracket pair. It reports bracket mismatches and empty input
 * to the listener held by its parent class instead of throwing. The static helpers then work on
 * the resulting trees: unwrap and flatten reshape groups, containsToken searches them, and
 * newToken picks the token class that parse uses for each piece of text.
 */
package org.belletra.maths.structs;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class MathsExpressions {
    
    /**
     * Used both to split tokens, where a change in this answer between a token's first character
     * and the next character starts a new token, and to rank strings in
     * GroupOnlyParser.rankOfOperator.
     */
    public static boolean isProbablyOperator(char c) {
        // anything that is not part of an identifier (and not '?') is treated as an operator character,
        // e.g. +-&^~|<>=!@/*
        if (Character.isJavaIdentifierPart(c) || c=='?') return false;
        return true;
    }

    
    /**
     * Parser that only recovers bracket nesting and token boundaries: every group it builds is a
     * plain MathsGroup, and since getOperatorsRanked returns null it has no precedence table.
     */
    public static class GroupOnlyParser extends MathsExpressionParserAbstract {

        public GroupOnlyParser() {
            this( new DefaultProblemListener(ProblemListener.ProblemLevel.WARN, ProblemListener.ProblemLevel.FATAL) );
        }        
        public GroupOnlyParser(ProblemListener problemListener) {
            super(problemListener);
        }
        
        @Override
        public MathsExpression parse(String expr) {
            return parse(expr, MathsGroup.BRACKETS_NONE);
        }
        
        /**
         * brackets is the pair that enclosed expr in the caller and is stored on the returned
         * group, with null stored as BRACKETS_NONE. A span that yields exactly one term returns
         * that term alone, so its brackets are dropped: "(a)" parses to the token a, while "(b c)"
         * keeps its round brackets.
         */
        public MathsExpression parse(String expr, String[] brackets) {
            List<MathsExpression> terms = new ArrayList<MathsExpression>();
            
            // Index where the pending token began, or -1 when no token is pending; every branch
            // that ends a token adds it to terms and resets this.
            int lastTokenStart = -1;
            int i;
            
            for (i=0; i<expr.length(); i++) {
                char c = expr.charAt(i);
                
                if (Character.isWhitespace(c)) {
                    if (lastTokenStart>=0) {
                        String lastToken = expr.substring(lastTokenStart, i);
                        terms.add(newToken(lastToken));
                        lastTokenStart = -1;
                    }
                } else {
                    String bracketStart = getBracketStart(expr, i);
                    if (bracketStart!=null) {
                        if (lastTokenStart>=0) {
                            String lastToken = expr.substring(lastTokenStart, i);
                            terms.add(newToken(lastToken));
                            lastTokenStart = -1;
                        }
                        //scan for bracket end, and parse recursively
                        int bracketEnd = i+bracketStart.length();
                        // The stack lets pairs nest. Each further opening bracket is pushed, and
                        // an end bracket closes the span only when it pairs with the top. In "(a
                        // [b] c)" the "]" pops "[" and the final ")" pops "(", leaving bracketEnd
                        // just past it.
                        Stack<String> unmatchedBrackets = new Stack<String>();
                        unmatchedBrackets.push(bracketStart);
                        String currentEndBracket = null;
                        while (bracketEnd<expr.length() && unmatchedBrackets.size()>0) {
                            currentEndBracket = getBracketEnd(expr, bracketEnd);
                            // An end bracket that does not pair with the top falls to the else
                            // branch and, not being a start either, is stepped over one character
                            // at a time.
                            if (currentEndBracket!=null && isBracketMatched(unmatchedBrackets.peek(), currentEndBracket)) {
                                bracketEnd += currentEndBracket.length();
                                unmatchedBrackets.pop();
                            } else {
                                currentEndBracket = getBracketStart(expr, bracketEnd);
                                if (currentEndBracket!=null) {
                                    bracketEnd += currentEndBracket.length();
                                    unmatchedBrackets.push(currentEndBracket);
                                } else {
                                    bracketEnd++;
                                }
                            }
                        }
                        // Reached when the input runs out before every opened bracket is closed;
                        // the empty end bracket makes the recursive call below take everything up
                        // to the end of expr as the bracket's contents.
                        if (!unmatchedBrackets.isEmpty() || currentEndBracket==null) {
                            problemListener.onProblem(new ProblemListener.DefaultProblem(ProblemListener.ProblemLevel.FATAL, new IllegalArgumentException(
                                    "parenthesis mismatch when parsing predicate structure of '" + expr + "'" )));
                            //try to keep parsing anyway, assume bracket implicitly matched at end and hope for the best
                            currentEndBracket = "";
                        }
                        MathsExpression item2 = parse(expr.substring(i+bracketStart.length(), bracketEnd-currentEndBracket.length()), 
                                new String[] { bracketStart, currentEndBracket });
                        terms.add(item2);
                        // Minus one because the for loop increments i, so scanning resumes on the
                        // first character after the closing bracket.
                        i = bracketEnd-1;
                    } else {
                        // An end bracket with no opening partner in this span is only reported; no
                        // token boundary is made here and lastTokenStart is left as it is.
                        String bracketEnd = getBracketEnd(expr, i);
                        if (bracketEnd!=null) {
                            problemListener.onProblem(new ProblemListener.DefaultProblem(ProblemListener.ProblemLevel.FATAL, new IllegalArgumentException(
                                        "parenthesis mismatch when parsing predicate structure of '" + expr + "'" )));
                            // TODO throw exception instead of just continuing ?
                            
                        } else {
                            if (lastTokenStart==-1) {
                                lastTokenStart = i;
                            } else {
                                // Example from "x>y": the pending "x" and the new '>' differ in
                                // isProbablyOperator, so "x" is emitted and '>' starts a new
                                // token; likewise "y." splits into "y" and ".".
                                if (!isContinuationOfSingleTerm(expr.substring(lastTokenStart, i), c)) {
                                    String lastToken = expr.substring(lastTokenStart, i);
                                    terms.add(newToken(lastToken));
                                    lastTokenStart = i;
                                }
                            }
                        }
                    }
                }
            }
                
            // Flushes a token that runs to the end of expr, where no whitespace or bracket ended
            // it.
            if (lastTokenStart>=0) {
                String lastToken = expr.substring(lastTokenStart, i);
                terms.add(newToken(lastToken));
                lastTokenStart = -1;
            }
            
            // With no terms the code goes on to build an empty group, which unwrap returns
            // unchanged because its size is not one.
            if (terms.size()==0) {
                problemListener.onProblem(new ProblemListener.DefaultProblem(ProblemListener.ProblemLevel.FATAL, new IllegalArgumentException(
                        "empty arguments when parsing predicate structure of '" + expr + "'" )));
                // if there are errors, the following group takes no arguments
            }
            if (terms.size()==1)
                return terms.get(0);
            
            return unwrap(new MathsGroup(terms, brackets == null ? MathsGroup.BRACKETS_NONE: brackets));
        }

        private boolean isBracketMatched(String start, String end) {
            for (String[] pair : getBracketPairs()) {
                if (start.equals(pair[0]) && end.equals(pair[1]))
                    return true;
            }            
            return false;
        }

        private String getBracketStart(String expr, int i) {
            // Pairs are tried in array order and the first start that is a prefix at i wins, so in
            // an override where one start is a prefix of another, the longer one must come first
            // to be recognised.
            for (String[] pair : getBracketPairs()) {
                if (expr.substring(i).startsWith(pair[0])) return pair[0];
            }
            return null;
        }

        private String getBracketEnd(String expr, int i) {
            for (String[] pair : getBracketPairs()) {
                if (expr.substring(i).startsWith(pair[1])) return pair[1];
            }
            return null;
        }

        /**
         * Every bracket test in this parser reads this table, so overriding it changes which pairs
         * open, close and nest groups.
         */
        protected String[][] getBracketPairs() {
            return new String[][] { MathsGroup.BRACKETS_ROUND, MathsGroup.BRACKETS_SQUARE };
        }

        private MathsToken newToken(String lastToken) {
            return MathsExpressions.newToken(lastToken, isOperator(lastToken));
        }

        /** override if you require additional patterns to identify operators */
        protected boolean isContinuationOfSingleTerm(String charsSoFar, char newChar) {
            // Compares only against the token's first character, so "<=" stays one token because
            // both characters are operator characters, "x1" stays one token, but "x+" splits.
            if (isProbablyOperator(newChar)==isProbablyOperator(charsSoFar.charAt(0))) {
                return true;
            }
            return false;
        }

        // no operators defined
        @Override
        protected MathsExpressionParserAbstract.Operator[][] getOperatorsRanked() {
            return null;
        }
        @Override
        protected int rankOfOperator(String s) {
            if (getOperatorsRanked()!=null) return super.rankOfOperator(s);
            // With no ranked table, any string starting with an operator character gets rank 0 and
            // any other gets -1.
            if (isProbablyOperator(s.charAt(0)) ) return 0; else return -1;
        }
        // no groups with additional syntax needed
        @Override
        protected MathsOperatorGroup createOperatorGroup(List<MathsExpression> terms, String[] brackets, int operatorIndex) {
            throw new IllegalStateException("GroupOnlyParser does not know about operator groups");
        }
        @Override
        protected String[] getBracketsForExpression(MathsExpression subexpr) {
            // A token or a group of fewer than two top-level terms gets no brackets; any larger
            // group gets round ones, whatever brackets it was parsed with.
            if (subexpr.isToken()) return MathsGroup.BRACKETS_NONE;
            if (((MathsGroup)subexpr).size(false)<2) return MathsGroup.BRACKETS_NONE;
            return MathsGroup.BRACKETS_ROUND;
        }

    }



    /** if it's a group with one item, and an absent or empty bracket pair, removes the grouping */
    public static MathsExpression unwrap(MathsExpression exp) {
        // A null bracket array or one whose opening bracket is empty counts as absent; only the
        // opening bracket is checked.
        if (exp.isToken())
            return exp;
        if (((MathsGroup)exp).size(false)!=1)
            return exp;
        if (((MathsGroup)exp).getOuterBrackets()!=null && ((MathsGroup)exp).getOuterBrackets()[0].length()!=0)
            return exp;
        return ((MathsGroup)exp).getList().get(0);
    }

    /**
     * The result holds every leaf in left-to-right order with all nesting removed, under the outer
     * brackets of tl; e.g. the tree for "a (b c)" flattens to the group a b c with no brackets. A
     * token input gives a one-element group.
     */
    public static MathsGroup flatten(MathsExpression tl) {
        List<MathsExpression> terms = new ArrayList<MathsExpression>();
        buildFlattenedList(tl, terms);
        return new MathsGroup(terms, 
                tl.isToken() ? MathsGroup.BRACKETS_NONE : ((MathsGroup)tl).getOuterBrackets());
    }

    private static void buildFlattenedList(MathsExpression tl, List<MathsExpression> terms) {
        // Tests the class here rather than isToken, so any expression that is not a MathsGroup is
        // kept as a leaf.
        if (!(tl instanceof MathsGroup)) {
            terms.add(tl);
            return;
        }
        for (MathsExpression child : ((MathsGroup)tl).getList())
            buildFlattenedList(child, terms);
    }

    public static MathsToken newToken(String lastToken, boolean isOp) {
        if (isOp) return new MathsOperatorToken(lastToken);
        else return new MathsToken(lastToken);
    }


    public static boolean containsToken(MathsExpression expr, MathsToken token) {
        // Matching uses MathsToken.equals, which compares only text, so an operator token "+" and
        // a plain token "+" count as the same.
        if (expr.isToken()) return expr.equals(token);
        for (MathsExpression e: ((MathsGroup)expr).getList()) {
            if (containsToken(e, token)) return true;
        }
        return false;
    }

    /**
     * Copies the arguments in order into a new ArrayList, so the result can be changed without
     * touching the varargs array.
     */
    public static <T> List<T> makeList(T... objs) {
        List<T> l = new ArrayList<T>();
        for (T o: objs)
            l.add(o);
        return l;
    }



}
