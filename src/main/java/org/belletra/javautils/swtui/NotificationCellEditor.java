/*
 * Provides a cell editor with no editing control of its own that turns cell activation into a
 * click notification: activate passes the value most recently given through setValue to each
 * registered listener. Each call runs inside a JFace SafeRunnable, so an exception from one
 * listener is handled there and the remaining listeners still run.
 */
package org.belletra.javautils.swtui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/** CellEditor implementation that bounces as soon as it is activated to notify subscribers
 * that the cell with the associated value has been selected */  
public class NotificationCellEditor extends CellEditor {

	public NotificationCellEditor(Composite parent) {
		super(parent);
	}

	private List<CellListener> listeners = new ArrayList<CellListener>();

	@Override
	protected Control createControl(Composite parent) {
		Composite composite =  new Composite(parent, SWT.NONE);
		return composite;
	}

	@Override
	public Control getControl() {
		return null;
	}

	@Override
	protected Object doGetValue() {
		return null;
	}

	@Override
	protected void doSetFocus() {
	}

	/**
	 * Holds the value from the last setValue; it stays null until one is set.
	 */
	protected Object lastSelectedValue = null;
	@Override
	protected void doSetValue(Object value) {
		lastSelectedValue = value;
	}
	
	@Override
	public void activate() {
		super.activate();
		// Listeners are called in the order they were added.
		for (final CellListener cellListener: listeners)
			SafeRunnable.run(new SafeRunnable() {
				CellListener listener = cellListener;  
				public void run() {
					listener.onSelected(lastSelectedValue);
				}
			});
	}
	
	public static interface CellListener {
		public void onSelected(Object value);
	}
	
	public NotificationCellEditor addListener(CellListener listener) {
		listeners.add(listener);
		return this;
	}
	
}
