/*
 * Working replacement for Proof General's RunnableWithParams utility (Proof General cannot be had
 * here): a runnable carrying parameters, which can be run later on the SWT display thread.
 */
package ed.inf.utils.process;

import org.eclipse.swt.widgets.Display;

public abstract class RunnableWithParams implements Runnable {

	public final Object[] params;
	public final String name;

	public RunnableWithParams(Object[] params) {
		this(params, null);
	}

	public RunnableWithParams(Object[] params, String name) {
		this.params = params;
		this.name = name;
	}

	public void callDefaultDisplayAsyncExec() {
		Display d = Display.getDefault();
		if (!d.isDisposed()) d.asyncExec(this);
	}
}
