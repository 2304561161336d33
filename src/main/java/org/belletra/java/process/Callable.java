package org.belletra.java.process;

/** auto-running callable;
 * you must store results in your class if needed */
public interface Callable {
	/**
	 * The tests pass an empty array; the returned Object is the call result.
	 */
	public Object run(Object[] params) throws Exception;
}
