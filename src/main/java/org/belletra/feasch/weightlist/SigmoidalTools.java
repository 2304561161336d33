/*
 * Squashes weights into (-1, 1) with x/(1+|x|); add inverts the current weight, adds the raw
 * increment and squashes again.
 */
package org.belletra.feasch.weightlist;

public class SigmoidalTools implements SchemaWeightMultiSorter.IWeightUpdater {

	public static double sigmoidal(double x) {
		return x / (1 + Math.abs(x));
	}
	public static double sigmoidalInverse(double y) {
		return y / (1 - Math.abs(y));
	}
	public static double sigmoidalAdd(double x0, double x1) {
		// For example, create(1) gives 0.5, and add(0.5, 1) inverts 0.5 to 1, sums to 2 and
		// returns 2/3.
		return sigmoidal( sigmoidalInverse(x0) + x1 );
	}
	public static SigmoidalTools getSingleton() { return singleton; }
	public static SigmoidalTools singleton = new SigmoidalTools();

	public double add(double base, double addition) {
		return sigmoidalAdd(base, addition);
	}
	public double create(double base) { return sigmoidal(base); }

}
