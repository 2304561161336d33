/*
 * Wraps a comparable value with a per-instance sequence number so that equal values compare
 * unequal and can coexist as distinct keys in sorted maps.
 */
package org.belletra.java.data;

import java.util.concurrent.atomic.AtomicLong;

public class UniqueObject<K extends Comparable<K>> implements Comparable<UniqueObject<K>> {
	
	/**
	 * One counter for this class across all type arguments.
	 */
	static AtomicLong offsetUniqueK = new AtomicLong(0);
	
	K d; public UniqueObject(K d) { this.d = d; }
	public K get() { return d; }

	long offset = offsetUniqueK.incrementAndGet();
	
	public int compareTo(UniqueObject<K> target) {
		int result = d.compareTo(target.d);
		if (result==0) 
			result = (offset < target.offset ? -1 : offset == target.offset ? 0 : 1);
		return result;
	}
	
	public String toString() { return d.toString(); }
}
