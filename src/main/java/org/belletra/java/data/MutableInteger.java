package org.belletra.java.data;

/**
 * An int that can be changed in place, e.g. from an inner class or as a shared lock.
 */
public class MutableInteger {

	int value; public MutableInteger(int value) { this.value = value; }

	/**
	 * A string that does not parse propagates NumberFormatException.
	 */
	public MutableInteger(String s) throws NumberFormatException { this(Integer.parseInt(s)); }

	public int get() { return value; }
	public void set(int value) { this.value = value; }
	/** adds one and returns the new value */
	public int inc() { return ++value; }

	public String toString() { return ""+value; }
}
