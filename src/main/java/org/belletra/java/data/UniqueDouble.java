/*
 * Wraps a double with a per-instance sequence number so that equal values still compare unequal,
 * allowing several to coexist as distinct sorted-map keys.
 */
package org.belletra.java.data;

import java.util.concurrent.atomic.AtomicLong;

public class UniqueDouble implements Comparable<UniqueDouble> {
	
	static AtomicLong offsetUniqueK = new AtomicLong(0);
	
	double d; public UniqueDouble(double d) { this.d = d; }
	public double get() { return d; }
	public void set(double d) { this.d = d; }

	/**
	 * Drawn from a counter shared by all instances, so the first instance gets 1 and each later
	 * one a larger number.
	 */
	long offset = offsetUniqueK.incrementAndGet();
	
	public int compareTo(UniqueDouble target) {
		if (d < target.d) return -1;
		if (d != target.d) return 1;
		// On equal values the later-created instance sorts first; e.g. offsets 3 and 4 give 1 for
		// the first.
		return (offset < target.offset ? 1 : offset == target.offset ? 0 : -1); 
	}
	
	public String toString() { return ""+d; }
}
