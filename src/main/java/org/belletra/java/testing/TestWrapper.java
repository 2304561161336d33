package org.belletra.java.testing;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Base of the JUnit 3 test programs: each sets className in a static block, and its main runs
 * that class through junit.textui.
 */
public abstract class TestWrapper extends TestCase {

	/** the test class that main runs */
	protected static String className;

	public static void main(String[] args) {
		main(className, args);
	}

	/** runs the named TestCase or SuiteWrapper; args are junit.textui's options (e.g. -wait) */
	public static void main(String className, String[] args) {
		String[] a = new String[args.length+1];
		System.arraycopy(args, 0, a, 0, args.length);
		a[args.length] = className;
		TestRunner.main(a);
	}
}
