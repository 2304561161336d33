/*
 * Checks IsabelleParser's reading of Isabelle goal text: meta-level implications, quantifiers,
 * operator precedence and brackets, and the conversions between meta-level ==> and object-level
 * -->. It also covers the helpers around the parser: GoalsHelper's prefix terms, GroupOnlyParser's
 * bracket check and DefaultProblemListener's reporting. MathsGroupOnlyParserTest is run through
 * Programs.run so that its text-runner summary can be read. The parsing tests share the one parser
 * field and assert on the toString of what comes back.
 */
package org.belletra.isabelle;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.belletra.Programs;
import org.belletra.maths.structs.DefaultProblemListener;
import org.belletra.maths.structs.MathsExpression;
import org.belletra.maths.structs.MathsExpressions;
import org.belletra.maths.structs.MathsGroupOnlyParserTest;
import org.belletra.maths.structs.MathsOperatorGroup;
import org.belletra.maths.structs.ProblemListener.DefaultProblem;
import org.belletra.maths.structs.ProblemListener.ProblemLevel;
import org.junit.Test;

public class IsabelleParserTest {

	/**
	 * JUnit 4 builds a new test instance for each test method, so each test gets its own parser.
	 */
	IsabelleParser parser = new IsabelleParser();

	@Test
	public void groupOnlyParserTestRunsThroughItsOwnMain() throws Exception {
		// MathsGroupOnlyParserTest runs as a program of its own, and the check reads the JUnit
		// text runner's summary out of the output Programs.run returns, so it fails if the number
		// of tests there moves from 7.
		assertTrue(Programs.run(60, MathsGroupOnlyParserTest.class).contains("OK (7 tests)"));
	}

	@Test
	public void metaImplicationConvertsToObjectLevelAndBack() {
		MathsExpression e = parser.parse("[| A; B |] ==> C");
		IsabelleImplicationGroup imp = (IsabelleImplicationGroup) e;
		assertEquals("[A, B]", imp.getAssumptions().toString());
		assertEquals("C", imp.getConclusion().toString());
		MathsExpression object = parser.toObjectLevel(e);
		assertEquals("(A /\\ B) --> C", object.toString());
		// Printing puts a space on each side of the semicolon, so the round trip is compared to
		// that form rather than to the input text.
		assertEquals("[| A ; B |] ==> C", parser.toMetaLevel(object).toString());
	}

	@Test
	public void quantifierBindsTheWholeBody() {
		MathsExpression e = parser.parse("ALL x y. x < y --> f x < f y");
		assertTrue(e instanceof QuantificationOperatorGroup);
		// At the object level each side of --> is bracketed; going back to the meta level drops
		// the ALL binder and makes the single premise the only assumption.
		assertEquals("ALL x y. (x < y) --> (f x < f y)", parser.toObjectLevel(e).toString());
		assertEquals("[| (x < y) |] ==> (f x < f y)", parser.toMetaLevel(parser.toObjectLevel(e)).toString());
	}

	@Test
	public void lowerPrecedenceOperatorSplitsFirst() {
		MathsOperatorGroup e = (MathsOperatorGroup) parser.parse("A & B --> C");
		// --> binds more loosely than &, so it becomes the top operator and A & B stays whole as
		// its first operand; + over * below follows the same rule.
		assertEquals("-->", e.getOperator().toString());
		assertEquals("A & B", e.get(0).toString());
		MathsOperatorGroup sum = (MathsOperatorGroup) parser.parse("a * b + c");
		assertEquals("+", sum.getOperator().toString());
		assertEquals("*", ((MathsOperatorGroup) sum.get(0)).getOperator().toString());
	}

	@Test
	public void bracketsOverridePrecedence() {
		MathsOperatorGroup e = (MathsOperatorGroup) parser.parse("a * (b + c)");
		assertEquals("*", e.getOperator().toString());
		// The bracketed operand keeps its brackets when printed.
		assertEquals("(b + c)", e.getLast().toString());
	}

	@Test
	public void operatorAsLastTermIsKeptOnce() {
		// The trailing "-" has nothing on its right, and the expected text holds it exactly once
		// as a plain term.
		assertEquals("a b c -", parser.parse("a b c -").toString());
	}

	@Test
	public void conjunctsOfAnAssumptionGroup() {
		// The parser's & group yields A and B as separate conjuncts.
		assertEquals("[A, B]", IsabelleParser.getConjuncts(parser.parse("A & B"), true).toString());
	}

	@Test
	public void goalsHelperParsesPrefixTerms() {
		GoalsHelper.Node n = GoalsHelper.parse("(==> (P x) (Q x))");
		// In the prefix form the conclusion is the last argument of ==>.
		assertEquals("(Q x)", GoalsHelper.getConclusion(n).toString());
	}

	@Test
	public void bracketMismatchIsThrownAtTheThrowLevel() {
		try {
			new MathsExpressions.GroupOnlyParser().parse("(a + b");
			fail("mismatch not thrown");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("parenthesis mismatch"));
		}
	}

	@Test
	public void problemsBelowTheThrowLevelAreReportedOrIgnored() {
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// System.err is replaced so the listener's report can be read, and the finally block puts
		// it back even if onProblem throws.
		System.setErr(new PrintStream(captured, true));
		try {
			new DefaultProblemListener(ProblemLevel.WARN, ProblemLevel.FATAL).onProblem(new DefaultProblem(ProblemLevel.WARN, "reported"));
			// The first listener reports from WARN up, while this one starts at ERROR, so its WARN
			// problem prints nothing and the captured text holds only the first report.
			new DefaultProblemListener(ProblemLevel.ERROR, ProblemLevel.FATAL).onProblem(new DefaultProblem(ProblemLevel.WARN, "ignored"));
		} finally {
			System.setErr(err);
		}
		assertEquals("WARN: reported", captured.toString().trim());
	}
}
