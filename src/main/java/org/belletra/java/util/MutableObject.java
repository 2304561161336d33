/*
 * Subclass of the data-package MutableObject whose one constructor forwards its value.
 */
package org.belletra.java.util;

public class MutableObject extends org.belletra.java.data.MutableObject {
	
	public MutableObject(Object value) { super(value); }
	
}
