/*
 * Keeps running sums of the entries and of their squares, so the mean, the sample standard
 * deviation and a margin of two standard errors come from these totals without rescanning the
 * list.
 */
package org.belletra.java.stats;

import java.util.ArrayList;

public class BasicStatistics {
	public ArrayList<Double> entries = new ArrayList<Double>();
	double sum = 0, sum_sq = 0;
	
	public void addEntry(double s) {
		sum += s;
		sum_sq += s*s;		
		entries.add(new Double(s));
	}
	
	public int getCount() {
		return entries.size();
	}
	
	public double getAverage() {
		return sum/getCount();
	}
	
	public double getStdDev() {
		if (getCount()<2) return Double.NaN;
		double avg = getAverage();
		// Expands the sum of (x-avg)^2 as sum_sq - 2*sum*avg + n*avg^2; for 10, 12, 11 this is 365
		// - 726 + 363 = 2, so the result is sqrt(2/2) = 1.
		double sum_sq_diff = sum_sq + getCount()*avg*avg - 2*sum*avg;  
		double std_dev = Math.sqrt(sum_sq_diff / (getCount()-1));
		return std_dev;
	}
	
	public double getMarginOfError() {
		return (2*getStdDev())/Math.sqrt(getCount());
	}
	
	public static void main(String args[]) {
		BasicStatistics bs = new BasicStatistics();
		bs.addEntry(10);
		bs.addEntry(12);
		bs.addEntry(11);
		System.out.println(bs.getAverage());
		System.out.println(bs.getStdDev());
	}
	
}
