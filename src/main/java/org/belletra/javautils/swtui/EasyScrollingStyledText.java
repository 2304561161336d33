/*
 * Wraps a StyledText that always has both scroll bars and shows each bar only when the content
 * reaches the control's extent in that direction. The content extent is recomputed on every text
 * change and every resize. getStyledText hands out the widget for all other use.
 */
package org.belletra.javautils.swtui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class EasyScrollingStyledText {
	final StyledText styledText;

	public EasyScrollingStyledText(Composite parent, int style) {
		// Scroll bits are always added, so both bars exist for the visibility toggling below.
		styledText = new StyledText(parent, style | SWT.H_SCROLL | SWT.V_SCROLL);
		styledText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshScrollBars();
			}
		});
		styledText.addControlListener(new ControlListener() {
			public void controlMoved(ControlEvent e) {
			}
			public void controlResized(ControlEvent e) {
				refreshScrollBars();
			}
		});
		
	}

	private void refreshScrollBars() {
		try {
			Point size;
			// Empty text counts as size 0,0, hiding both bars whenever the control has a positive
			// width and height.
			if (styledText.getText().length()==0)
				size = new Point(0,0);
			else if (styledText.getWordWrap()) {
				// With word wrap, the bounds of the laid-out text from the first to the last
				// character give the wrapped extent.
				Rectangle rect = styledText.getTextBounds(0, styledText.getText().length()-1);
				size = new Point(rect.width, rect.height);
			} else 
				size = styledText.computeSize(-1,-1);
			if (styledText.getVerticalBar()!=null)
				styledText.getVerticalBar().setVisible(size.y >= styledText.getSize().y);
			if (styledText.getHorizontalBar()!=null)
				styledText.getHorizontalBar().setVisible(size.x >= styledText.getSize().x);
		} catch (Exception e) {
			// Any failure while measuring is printed and swallowed, so the listener never throws
			// into the widget.
			e.printStackTrace();
		}
	}
	
	public StyledText getStyledText() {
		return styledText;
	}

}
