/*
 * Each instance holds 10,000 doubles, so it is heavy, and it prints when it is created and when it
 * is finalized, which shows when collection happens.
 */
package org.belletra.java.samples;

/** 
 * test class for testing the garbage collector
 */
class VeryBig {

	final static int SZ = 10 * 1000;
	double[] d = new double[SZ];
	String ident;

	public VeryBig(String id) {
	  ident = id;
    System.out.println("Creating " + ident);
	}
	
	public String toString() {
	  return ident;
  }

	public void finalize() {
		System.out.println("Finalizing " + ident);
	}
	
}
