/*
 * Stand-in replacement for the third-party za.co.quirk.layout library (no registry serves it),
 * written from how this project calls it: each child fills the whole client area.
 */
package za.co.quirk.layout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;

public class PlanLayout extends Layout {

	protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
		int w = 0, h = 0;
		for (Control c : composite.getChildren()) {
			Point p = c.computeSize(wHint, hHint, flushCache);
			w = Math.max(w, p.x);
			h = Math.max(h, p.y);
		}
		return new Point(wHint == SWT.DEFAULT ? w : wHint, hHint == SWT.DEFAULT ? h : hHint);
	}

	protected void layout(Composite composite, boolean flushCache) {
		Rectangle r = composite.getClientArea();
		for (Control c : composite.getChildren())
			c.setBounds(r);
	}
}
