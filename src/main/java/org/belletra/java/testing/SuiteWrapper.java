package org.belletra.java.testing;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Base of the JUnit 3 suites: each sets className in a static block and adds its tests in
 * buildSuite; junit.textui finds the suite through the static suite().
 */
public abstract class SuiteWrapper extends TestSuite {

	/** the suite class that suite() builds */
	protected static String className;

	public abstract void buildSuite();

	public static Test suite() throws Exception {
		SuiteWrapper s = (SuiteWrapper) Class.forName(className).getDeclaredConstructor().newInstance();
		s.setName(className);
		s.buildSuite();
		return s;
	}
}
