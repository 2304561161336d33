/*
 * Unit tests for General's array copy, random id and real-number formatting helpers, run through
 * TestWrapper. The static block sets the shared className before main hands control to
 * TestWrapper.
 */
package org.belletra.java.util;

import org.belletra.java.testing.TestWrapper;

public class GeneralTest extends TestWrapper {

	static { className = General.getClassName(); } 
	
	public static void main(String args[]) {
		TestWrapper.main(args);
	}
	
	public void testMakeCopy() {
		int[][] n = new int[3][3];
		for (int i=0; i<9; i++) {
			// Fills n[x][y] with (y+1)*10+x, so every cell is distinct; for example i=5 gives
			// n[2][1]=22.
			n[i%3][i/3] = (i/3+1)*10+i%3;
		}
		int[][] m = General.makeCopy(n);
		m[1][1] = 99;
		for (int y=0; y<3; y++) {
			for (int x=0; x<3; x++) {
				// Only m[1][1] was changed, so only that cell may differ; if the copy shared inner
				// rows with n, n[1][1] would read 99 too.
				if (x==1 && y==1) assertTrue(n[x][y]!=m[x][y]);
				else assertEquals(n[x][y], m[x][y]);
			}
		}
	}
	
	void checkRandomCount(char c, int iters, int len, int count, double deviation) { 
		// Expected count for one character, assuming letters get an extra iters/52 share of one
		// position. With iters 100000 and len 10, a digit expects 900000/62 = 14516 and a letter
		// 14516 + 1923 = 16439.
		long expected = iters*(len-1)/62;		
		if (!Character.isDigit(c)) expected += (iters/52);
		// Passes only when count lies strictly inside expected ± deviation·expected; at 0.1 a
		// letter must fall between about 14795 and 18083.
		assertTrue("CHAR "+c+" occurred "+count+"; expected "+expected+" +- "+deviation,
				count > ((expected - expected * deviation )) &&
				count < ((expected + expected * deviation )));
	}
	
	public void testMakeRandom() {
		long time = System.nanoTime();
		int[] counts = new int[256];
		int ITERS = 100000;
		int LEN = 10;
		double DEV = 0.1;
		
		for (int i=0; i<ITERS; i++) {
			String s = General.makeRandomId(LEN);
			for (byte b: s.getBytes()) {
				counts[b]++;
			}
		}
		time = System.nanoTime()-time;
		
		for (int i='A'; i<='Z'; i++) {
			checkRandomCount((char)i, ITERS, LEN, counts[i], DEV);
		}
		for (int i='a'; i<='z'; i++) {
			checkRandomCount((char)i, ITERS, LEN, counts[i], DEV);
		}
		for (int i='0'; i<='9'; i++) {
			checkRandomCount((char)i, ITERS, LEN, counts[i], DEV);
		}
	}

	
	public void testRealPrinting() {
		checkDouble(General.makeRealString(0.0000123, 20, 2, -1), "0.000012");
		checkDouble(General.makeRealString(0.0000128, 20, 2, -1), "0.000013");
		checkDouble(General.makeRealString(0.0000123, 20, 4, -1), "0.00001230");
		checkDouble(General.makeRealString(123456.0000123, 20, 4, -1), "123456");
		checkDouble(General.makeRealString(123456.0000123, 5, 3, -1), "1.23E5");
		checkDouble(General.makeRealString(0.0000123, 5, 3, -1), "1.23E-5");
	}
	
	private void checkDouble(String s1, String s2) {
		// Only prints the outcome and compares ignoring case, so a mismatch never fails the test.
		System.out.println("GOT "+s1+" "+(s1.equalsIgnoreCase(s2) ? "(as expected)" : "(EXPECTED "+s2+")"));
	}
	
}
