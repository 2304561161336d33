/*
 * Same-named subclass of the data-package MutableInteger that forwards both constructors.
 */
package org.belletra.java.util;

public class MutableInteger extends org.belletra.java.data.MutableInteger {
	
	public MutableInteger(int value) { super(value); }

	public MutableInteger(String s) throws NumberFormatException {
		super(s);
	}

}
