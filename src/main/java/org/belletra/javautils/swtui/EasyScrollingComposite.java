/*
 * A Composite that places itself inside a ScrolledComposite built on the caller's parent, so
 * children added to it scroll without further setup. The constructor makes the ScrolledComposite
 * both its parent and its content and listens for that wrapper's resizes. Each resize sizes this
 * composite to fill the visible area, and it grows past that area only when its content's
 * preferred size needs scroll bars. getMinPreferredSize is the measuring hook; the nested
 * column-layout subclass overrides it so columns never shrink below their minimum width.
 */
package org.belletra.javautils.swtui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.ColumnLayout;

public class EasyScrollingComposite extends Composite {

	Composite grandParent;
	ScrolledComposite realParent;

	public static final int DEFAULT_STYLE = SWT.H_SCROLL | SWT.V_SCROLL |SWT.BORDER;

	public EasyScrollingComposite(Composite parent) {
		this(parent, DEFAULT_STYLE);
	}

	public EasyScrollingComposite(Composite parent, int style) {
		// Only the scroll and border bits of style reach the wrapper; other bits are dropped, and
		// this composite itself gets SWT.NONE.
		super(new ScrolledComposite(parent,style & (SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER)),
				SWT.NONE);
		grandParent = parent;
		// getParent is the ScrolledComposite built in the super call, so this cast always holds.
		realParent = (ScrolledComposite)getParent();
		realParent.setContent(this);
		realParent.addControlListener(getResizeListener());
	}

	private ControlListener getResizeListener() {
		return new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}
			public void controlResized(ControlEvent e) {
				setPreferredSize();
			}
		};
	}

	/**
	 * Wrapper size at the last layout; setPreferredSize returns early while it is unchanged, and
	 * resetPreferredSize clears it to force a fresh measurement after content changes.
	 */
	Point lastAvailableSizeIncludingScrollBars = null;

	public void resetPreferredSize() {
		lastAvailableSizeIncludingScrollBars = null;
		setPreferredSize();
	}

	protected void setPreferredSize() {
		if (lastAvailableSizeIncludingScrollBars!=null) {
			if (lastAvailableSizeIncludingScrollBars.equals( realParent.getSize() ))
				return;
		}

		lastAvailableSizeIncludingScrollBars = realParent.getSize();

		int allAvailableWidth = realParent.getSize().x;
		int vertBarWidth = 
			realParent.getVerticalBar()==null ? 0 
					: realParent.getVerticalBar().getSize().x;
		// Inner width excludes both borders and the vertical bar, for example 300 - 2·1 - 15 =
		// 283.
		int userAvailableWidth = allAvailableWidth - 2 * realParent.getBorderWidth()
		- vertBarWidth;

		// Measures at one pixel under that width with the height unconstrained (-1).
		Point preferredSize = getMinPreferredSize(userAvailableWidth-1,-1);

		// fill at least nearly all of the available width
		if (preferredSize.x < userAvailableWidth-4)
			preferredSize.x = userAvailableWidth-4;

		// If the content is wider than the inner width, the horizontal bar takes height: its own
		// height, or 24 when the wrapper has none.
		boolean horizScroll = preferredSize.x>userAvailableWidth;
		int height = realParent.getSize().y - 2 * realParent.getBorderWidth()
		- (!horizScroll ? 0 : 
			(realParent.getHorizontalBar()==null ? 24 :
				realParent.getHorizontalBar().getSize().y));

		// if vertical scroll bar not needed, add its width
		if (preferredSize.y<=height) {
			preferredSize.y = height;
			// Without a vertical bar its width becomes usable, so the content widens to the full
			// inner width, e.g. 283 + 15 = 298.
			userAvailableWidth += vertBarWidth;
			if (preferredSize.x < userAvailableWidth)
				preferredSize.x = userAvailableWidth;
		}

		// The wrapper scrolls over this size when it exceeds the visible area.
		setSize(preferredSize);
	}

	protected Point getMinPreferredSize(int wHint, int hHint) {
		return computeSize(wHint, hHint);
	}

	/**
	 * Layout data goes to the wrapper, because the wrapper is the child in the caller's layout.
	 */
	public void setLayoutData(Object layoutData) {
		realParent.setLayoutData(layoutData);
	}

	public static class EasyScrollingColumnLayoutComposite extends EasyScrollingComposite {

		final public ColumnLayout columnLayout;

		public EasyScrollingColumnLayoutComposite(Composite parent) {
			super(parent);
			setLayout( columnLayout = new ColumnLayout() );
		}

		@Override
		protected Point getMinPreferredSize(int wHint, int hHint) {
			// Measures with maxNumColumns lowered to minNumColumns to get the narrowest layout
			// width, then restores the old value before the real measurement.
			int oldMaxNumCols = columnLayout.maxNumColumns;
			columnLayout.maxNumColumns = columnLayout.minNumColumns;
			int minWidthSize = computeSize(-1,-1).x;
			// if the measured min width covers only margins and spacing, use the widest child instead
			int altMinWidthSize = 
				columnLayout.leftMargin+columnLayout.rightMargin+
				(columnLayout.minNumColumns-1)*columnLayout.horizontalSpacing;
			// For example margins 5+5, two minimum columns and spacing 10 give 20; if 20 was
			// measured and the widest child is 100, the minimum becomes 120.
			if (altMinWidthSize==minWidthSize) {
				for (Control c: getChildren())
					if (altMinWidthSize+c.computeSize(-1,-1).x>minWidthSize)
						minWidthSize = altMinWidthSize+c.computeSize(-1,-1).x;
			}
			columnLayout.maxNumColumns = oldMaxNumCols;
			Point result = computeSize(wHint, hHint);
			// Hints narrower than the minimum-column width still yield that width, which the
			// wrapper then scrolls.
			if (result.x < minWidthSize) result.x = minWidthSize;
			return result;
		}

	}
	
}
