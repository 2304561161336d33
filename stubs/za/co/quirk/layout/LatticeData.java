/*
 * Stand-in replacement for the third-party za.co.quirk.layout library (no registry serves it),
 * written from how this project calls it: a child's cells in a LatticeLayout and its alignment.
 */
package za.co.quirk.layout;

public class LatticeData {

	public static final int LEADING = 0, CENTER = 1, FULL = 2, TRAILING = 3;

	/** first and last column and row (inclusive) the child spans */
	int col1, row1, col2, row2;
	/** LEADING, CENTER, FULL or TRAILING */
	int hAlign, vAlign;

	public LatticeData(int col1, int row1, int col2, int row2, int hAlign, int vAlign) {
		this.col1 = col1; this.row1 = row1; this.col2 = col2; this.row2 = row2;
		this.hAlign = hAlign; this.vAlign = vAlign;
	}
}
