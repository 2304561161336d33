/*
 * Console-like panel: the inherited scrolling text shows output, and a one-line input field below
 * it always starts with a prompt. Pressing Enter with no modifier keys takes the text after the
 * prompt, resets the field, echoes the command to the output, and hands it to the abstract
 * processCommand(String). A key-action override and a verify listener keep the caret and edits
 * from reaching into the prompt.
 */
package org.belletra.java.eclipse;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import za.co.quirk.layout.LatticeData;
import za.co.quirk.layout.LatticeLayout;
import za.co.quirk.layout.PlanLayout;

public abstract class CommandPanel extends StyledTextScroller {

	public Composite inputBar;
	public StyledText inputText;
	
	public String getPrompt() {
		return "> ";
	}
	
	public CommandPanel(Composite parent, int style) {
		super(parent, style);
		
		setLayout(new LatticeLayout(new double[][] { {-1.0 }, {-1.0,30 }} ));
		
		scrolledComposite.setLayoutData(new LatticeData(0,0,0,0,LatticeData.FULL,LatticeData.FULL));
		
		inputBar = new Composite(this,SWT.BORDER);
		inputBar.setLayoutData(new LatticeData(0,1,0,1,LatticeData.FULL,LatticeData.FULL));
		inputBar.setLayout(new PlanLayout());
		
		inputText = new StyledText(inputBar, SWT.NONE) {
			public void invokeAction (int action) {
				super.invokeAction(action);
				// After any key action such as Home or Left, a caret inside the prompt is pushed
				// to just after it.
				if (getCaretOffset()<getPrompt().length())
					setCaretOffset(getPrompt().length());
				}
			};
		clearCommand();
		
		inputText.setBackground(inputBar.getBackground());
		inputText.setForeground(new Color(null,0,0,0));
		
		inputText.addVerifyKeyListener(new VerifyKeyListener() {
			public void verifyKey(VerifyEvent event) {
				// stateMask 0 means no modifier keys are held; clearing doit keeps the newline out
				// of the input.
				if (event.character=='\r' && event.stateMask==0) {
					processCommand();
					event.doit = false;
					}
				}
			});

		// untyped, since a typed VerifyListener's change to e.start is not passed back to the text
		inputText.addListener(SWT.Verify, new Listener() {
			public void handleEvent(Event e) {
				//keep edits from reaching into the prompt
				if (e.start<getPrompt().length()) {
					// An edit starting in the prompt is clamped unless its new text begins with
					// the whole prompt and reaches past it. For example, Backspace at offset 2
					// arrives as start 1, end 2 with empty text; it is clamped to start 2, end 2,
					// which changes nothing.
					boolean simplePrompt = false;
					if (e.end<getPrompt().length()) simplePrompt = true;
					else if (e.text.length()<getPrompt().length() || !getPrompt().equals(e.text.substring(0,getPrompt().length()))) simplePrompt = true;
					if (simplePrompt) {
						e.start = 2;
						// an edit of the prompt alone becomes an insert just after it
						if (e.end<2) e.end = 2;
						}
					}
				}
			});
		}

	public void clearCommand() {
		inputText.setText(getPrompt());
		inputText.setCaretOffset(getPrompt().length());
		}

	public void processCommand() {
		// Drops the first two characters, which matches the length of the default "> " prompt.
		String s = inputText.getText().substring(2);
		clearCommand();
		// The third argument is an SWT font style: 0 is normal, and 1 (SWT.BOLD) shows the command
		// in bold.
		append(getPrompt(),0);
		append(s,1);
		appendLine("");
		processCommand(s);
		}

	/**
	 * Echoes the prompt and command as one plain line without touching the input field.
	 */
	public void simulateCommand(String s) {
		appendLine(getPrompt()+s);
		processCommand(s);		
		}
	
	/** return true if handled */
	public abstract boolean processCommand(String s);
	
}
