package org.belletra.java.data;

/**
 * A reference that can be changed in place, e.g. from an inner class.
 */
public class MutableObject {

	Object value; public MutableObject(Object value) { this.value = value; }

	public Object get() { return value; }
	public void set(Object value) { this.value = value; }

	public String toString() { return ""+value; }
}
