/*
 * Sends appended output to a PrintStream instead of the widget; the style argument is ignored. The
 * inherited widgets are still built but stay empty, except through inherited methods such as
 * prependLine.
 */
package org.belletra.java.eclipse;

import java.io.PrintStream;

import org.eclipse.swt.widgets.Composite;

public class StyledTextScrollerStreamCheat extends StyledTextScroller {

	PrintStream myPrintStream;
	
	public StyledTextScrollerStreamCheat(Composite parent, PrintStream ps) {
		super(parent, 0);
		myPrintStream = ps;
	}
	
	public void appendLine(String s) {
		myPrintStream.println(s);
	}

	public void append(String s,int style) {
		myPrintStream.print(s);
	}

}
