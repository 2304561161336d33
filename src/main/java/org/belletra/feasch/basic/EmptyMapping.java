/*
 * A mapping whose cue does nothing, kept as one shared instance. It is handed out wherever a
 * feature has no real mapping.
 */
package org.belletra.feasch.basic;

import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IMapping;

public class EmptyMapping implements IMapping {

	private static final EmptyMapping singleton = new EmptyMapping();
	public static EmptyMapping getSharedInstance() { return singleton; }
	
	@Override
	public void cue(IExecutor executor, Object message) {
	}

}
