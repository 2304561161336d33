package org.belletra.feasch.interfaces;

/**
 * The shown implementation calls the executor's onNodeCued once for each schema it holds.
 */
public interface IMapping {

	/** cue the corresponding nodes */
	public void cue(IExecutor cuer,Object message);
	
}
