/*
 * Read-only, word-wrapped StyledText inside a holder composite, which in turn is the content of a
 * vertically scrolling ScrolledComposite. The holder's pack sizes the text to the visible width
 * and the height wrapping then needs, and layout repacks whenever that width changes. Appended
 * lines defer their newline until the next output, so the text never ends with an empty line, and
 * appendLine scrolls to the bottom.
 */
package org.belletra.java.eclipse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import za.co.quirk.layout.PlanLayout;

public class StyledTextScroller extends Composite {

	public ScrolledComposite scrolledComposite = null;
	public Composite compositeForStyledText = null;
	public StyledText styledText = null;
	
	public StyledTextScroller(Composite parent, int style) {
		super(parent,SWT.NONE);
		setLayout(new PlanLayout());
		
		// Repacks only when the visible width differs from the width last packed. If the height
		// changes, a scrollbar may appear or vanish and alter the width, so layout runs again
		// until width or height settle.
		scrolledComposite = new ScrolledComposite(this, style | SWT.V_SCROLL) {
			public void layout(boolean changed) {
				super.layout(changed);
				if (oldCompositeWidth != getClientArea().width) {
					int oldCompositeHeight = styledText.getSize().y;
					compositeForStyledText.pack(changed);
					if (styledText.getSize().y != oldCompositeHeight) {
						layout(changed);
						}
					}
				// A page step keeps vScrollOverlap pixels of the previous page visible, e.g.
				// height 200 and overlap 6 give 194, never less than 1.
				this.getVerticalBar().setPageIncrement(Math.max(getClientArea().height-getVScrollOverlap(), 1));
				}
			};
		scrolledComposite.setAlwaysShowScrollBars(false);
		
		compositeForStyledText = new Composite(scrolledComposite, SWT.NONE) {
			// Fixes the width to the scroller's visible width and lets wrapping set the height (-1
			// is SWT.DEFAULT), then records that width for the check in layout.
			public void pack(boolean changed) {
				int newCompositeWidth = scrolledComposite.getClientArea().width;
				Point size = styledText.computeSize(newCompositeWidth, -1,true);
				setSize(size);
				styledText.setSize(size);
				oldCompositeWidth = newCompositeWidth;
				}
			};
		
		scrolledComposite.setContent(compositeForStyledText);
		
		styledText = new StyledText(compositeForStyledText, SWT.WRAP);
		styledText.setText("");
		styledText.setEditable(false);
		styledText.setBackground(compositeForStyledText.getBackground());
		styledText.setForeground(new Color(null,0,0,0));
		scrolledComposite.getVerticalBar().setIncrement(styledText.getLineHeight());
		}
	
	public void setFont(Font f) {
	  styledText.setFont(f);
	  scrolledComposite.getVerticalBar().setIncrement(styledText.getLineHeight());
	  }
	
	/**
	 * True when the last output line still lacks its newline; checkCR writes it just before more
	 * output.
	 */
	boolean needsCR = false;
	void checkCR() {
	  if (needsCR) {
			styledText.append("\n");
			needsCR = false;
			}				  
	  }

	int vScrollOverlap = 6;
	public int getVScrollOverlap() { return vScrollOverlap; }
	public void setVScrollOverlap(int vScrollOverlap) { this.vScrollOverlap = vScrollOverlap; }
	
	public String getText() {
		return styledText.getText();
		}

	int oldCompositeWidth = 0;
	
	/**
	 * With existing text the new line is joined by a newline; on empty text needsCR is set so
	 * later output starts on a new line. Then scrolls to the top.
	 */
	public void prependLine(String s) {
		if (styledText.getText().length()>0)
			styledText.setText(s+"\n"+styledText.getText());
		else {
			styledText.setText(s);
			needsCR = true;
			}
		compositeForStyledText.pack();
		setOriginLine(0);
		}
	
	public void appendLine(String s) {
		checkCR();
		styledText.append(s);
		needsCR = true;
		compositeForStyledText.pack();
		compositeForStyledText.layout();
		setOriginLine(-1);
	  }
	
	/**
	 * Leaves needsCR unchanged, so successive calls run together on one line; the style covers
	 * only the new range, and nothing is repacked or scrolled until a later appendLine.
	 */
	public void append(String s,int style) {
		checkCR();
		int start = styledText.getText().length();
	  styledText.append(s);
	  styledText.setStyleRange(new StyleRange(start,s.length(),styledText.getForeground(),styledText.getBackground(),style));
	  }
	
	/** line<0 for end of output */
	public void setOriginLine(int line) {
		// A line number maps to lineHeight*line pixels. For the end, e.g. content 500 and visible
		// 200 give origin 301, floored at 0.
		if (line>=0)
			scrolledComposite.setOrigin(0, styledText.getLineHeight()*line);
		else
			scrolledComposite.setOrigin(0, Math.max(0, styledText.getSize().y-scrolledComposite.getClientArea().height+1));
		}	
	  
	/**
	 * Set on each nested widget so the tip shows wherever the pointer rests.
	 */
	public void setToolTipText(String text) {
	  super.setToolTipText(text);
	  scrolledComposite.setToolTipText(text);
	  compositeForStyledText.setToolTipText(text);
	  styledText.setToolTipText(text);
	  }
	}
