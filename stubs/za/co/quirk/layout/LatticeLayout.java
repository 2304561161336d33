/*
 * Stand-in replacement for the third-party za.co.quirk.layout library (no registry serves it),
 * written from how this project calls it: a grid of columns and rows, each a fixed number of
 * pixels or -1 to share out the space left; children are placed by their LatticeData.
 */
package za.co.quirk.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class LatticeLayout extends Layout {

	final double[] columns, rows;

	/** sizes is {columns, rows} */
	public LatticeLayout(double[][] sizes) {
		columns = sizes[0];
		rows = sizes[1];
	}

	/** start offsets of each cell (and the end of the last) along one axis of the given length */
	static int[] offsets(double[] sizes, int start, int length) {
		int fixed = 0, fills = 0;
		for (double s : sizes) {
			if (s < 0) fills++;
			else fixed += (int) s;
		}
		int spare = Math.max(0, length - fixed);
		int[] at = new int[sizes.length + 1];
		at[0] = start;
		for (int i = 0, f = 0; i < sizes.length; i++) {
			int size;
			if (sizes[i] >= 0) size = (int) sizes[i];
			else { f++; size = spare * f / fills - spare * (f - 1) / fills; }
			at[i + 1] = at[i] + size;
		}
		return at;
	}

	static int[] place(int cellStart, int cellSize, int wanted, int align) {
		switch (align) {
		case LatticeData.FULL: return new int[] { cellStart, cellSize };
		case LatticeData.CENTER: return new int[] { cellStart + (cellSize - Math.min(wanted, cellSize)) / 2, Math.min(wanted, cellSize) };
		case LatticeData.TRAILING: return new int[] { cellStart + cellSize - Math.min(wanted, cellSize), Math.min(wanted, cellSize) };
		default: return new int[] { cellStart, Math.min(wanted, cellSize) };
		}
	}

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int w = 0, h = 0;
		for (double c : columns) w += c < 0 ? 0 : (int) c;
		for (double r : rows) h += r < 0 ? 0 : (int) r;
		int fillW = 0, fillH = 0;
		for (Control c : composite.getChildren()) {
			Point p = c.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			fillW = Math.max(fillW, p.x);
			fillH = Math.max(fillH, p.y);
		}
		return new Point(wHint == SWT.DEFAULT ? w + fillW : wHint, hHint == SWT.DEFAULT ? h + fillH : hHint);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle r = composite.getClientArea();
		int[] xs = offsets(columns, r.x, r.width), ys = offsets(rows, r.y, r.height);
		for (Control c : composite.getChildren()) {
			if (!(c.getLayoutData() instanceof LatticeData)) continue;
			LatticeData d = (LatticeData) c.getLayoutData();
			int cellW = xs[d.col2 + 1] - xs[d.col1], cellH = ys[d.row2 + 1] - ys[d.row1];
			Point p = c.computeSize(SWT.DEFAULT, SWT.DEFAULT, flushCache);
			int[] x = place(xs[d.col1], cellW, p.x, d.hAlign), y = place(ys[d.row1], cellH, p.y, d.vAlign);
			c.setBounds(x[0], y[0], x[1], y[1]);
		}
	}
}
