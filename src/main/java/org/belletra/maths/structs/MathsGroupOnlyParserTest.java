/*
 * JUnit 3 tests that run GroupOnlyParser with its default listener over short inputs and check the
 * rebuilt text and the kind of the root expression. Each test uses a fresh parser and relies on
 * MathsGroup.toString joining terms with single spaces, so the expected strings show where tokens
 * were split.
 */
package org.belletra.maths.structs;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class MathsGroupOnlyParserTest extends TestCase {

    public static void main(String args[]) {
        TestRunner.run(MathsGroupOnlyParserTest.class);
    }

    public MathsExpression parse(String expr) {
        return new MathsExpressions.GroupOnlyParser().parse(expr);
    }

    public void testSingle() {
        MathsExpression tl = parse("hello");
        assertEquals("hello", tl.toString());
        assertEquals(false, tl.isOperator());
        assertEquals(true, tl.isToken());
    }
    public void testMultiple() {
        MathsExpression tl = parse(" hello  world");
        assertEquals("hello world", tl.toString());
        assertEquals(false, tl.isOperator());
        assertEquals(false, tl.isToken());
    }
    public void testNested() {
        // The bracketed span becomes a nested group that keeps its round brackets, with inner
        // spaces normalised; index 1 of the top group is the "*" token.
        MathsExpression tl = parse(" hello * ( world + new )");
        assertEquals("hello * (world + new)", tl.toString());
        assertEquals(false, tl.isOperator());
        assertEquals(false, tl.isToken());
        assertTrue( ((MathsGroup) tl).getList().get(1).isOperator() );
    }
    public void testSimpleScan() {
        MathsExpression tl = parse("foo a b");
        assertEquals("foo a b", tl.toString());
    }
    public void testOpScan() {
        MathsExpression tl = parse("a + b");
        assertEquals("a + b", tl.toString());
    }
    public void testDoubleOpScanFlat() {
        MathsExpression tl = parse("a + b * c");
        assertEquals("a + b * c", tl.toString());
    }

    public void testQuant() {
        // The "." after y differs in operator-ness from "y", and ">" differs from both x and y, so
        // each becomes its own token.
        MathsExpression tl = parse("ALL x y. x>y");
        assertEquals("ALL x y . x > y", tl.toString());
    }
    
}
