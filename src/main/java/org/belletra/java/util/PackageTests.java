/*
 * Test suite for this package: buildSuite adds GeneralTest, and main runs it through TestWrapper
 * under the className set statically.
 */
package org.belletra.java.util;

import org.belletra.java.testing.SuiteWrapper;
import org.belletra.java.testing.TestWrapper;

public class PackageTests extends SuiteWrapper {
	
	static { className = General.getClassName(); } 
	
	public static void main(String args[]) {
		TestWrapper.main(className, args);
	}

	@Override
	public void buildSuite() {
		this.addTestSuite( GeneralTest.class );
	}


}
