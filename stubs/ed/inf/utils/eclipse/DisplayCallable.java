/*
 * Working replacement for Proof General's DisplayCallable utility (Proof General cannot be had
 * here): runs code on the SWT display thread, later or waiting for its result.
 */
package ed.inf.utils.eclipse;

import org.eclipse.swt.widgets.Display;

public abstract class DisplayCallable {

	protected final String name;

	public DisplayCallable() {
		this(null);
	}

	public DisplayCallable(String name) {
		this.name = name;
	}

	/** the code to run; override this or run(Object[]) */
	public Object run() throws Exception {
		throw new UnsupportedOperationException("DisplayCallable " + name + " has no run method");
	}

	public Object run(Object[] params) throws Exception {
		return run();
	}

	Object call(Object[] params) {
		try {
			return run(params);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** runs on the display thread later; errors are printed */
	public void runDisplay() {
		runDisplay(null);
	}

	public void runDisplay(final Object[] params) {
		Display d = Display.getDefault();
		if (d.isDisposed()) return;
		d.asyncExec(() -> {
			try {
				call(params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** runs on the display thread and returns the result; an error is thrown unchecked */
	public Object runDisplayWaiting() throws InterruptedException {
		if (Thread.interrupted()) throw new InterruptedException();
		Display d = Display.getDefault();
		if (d.getThread() == Thread.currentThread()) return call(null);
		final Object[] result = new Object[1];
		final RuntimeException[] error = new RuntimeException[1];
		d.syncExec(() -> {
			try {
				result[0] = call(null);
			} catch (RuntimeException e) {
				error[0] = e;
			}
		});
		if (error[0] != null) throw error[0];
		return result[0];
	}
}
