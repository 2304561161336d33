/*
 * Declares a public class with no fields, constructors or methods.
 */
package org.belletra.javautils.swtui;

public class MoveableRowsTableComposite {
	
}
