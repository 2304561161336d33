/*
 * When run on a context, tests the string form of the problem state, builds a SimpleFeature named
 * after this detector and reports it to the context. As written, the presence test always succeeds
 * and the mapping is null, so the mapping is left for a listener such as the executor to look up.
 */
package org.belletra.feasch.basic;

import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.IProblemState;

public class BasicFeatureDetector extends BasicSchema implements IFeatureDetector {

	public BasicFeatureDetector(String name) {
		super(name);
	}

	public Object isPresentObject(String goal) {
		// Gives Boolean.TRUE when present and null otherwise. run treats null as absent.
		return isPresentBoolean(goal) ? Boolean.TRUE : null;
	}

	public boolean isPresentBoolean(String goal) {
		return true;
	}

	public IFeature getFeature(IProblemContext context, Object extraInfo) {
		return new SimpleFeature(getName());
	}

	public IMapping getMapping(IProblemContext context, IFeature f) {
		return null;
	}

	@Override
	public void run(IProblemContext context) {
		IProblemState state = context.getProblemState();
		// A missing state means no detection. The value from get must be non-null for toString.
		if (state==null) return;
		
		Object ip = isPresentObject(state.get().toString());
		if (ip==null) return;
		
		IFeature f = getFeature(context, ip);
		if (f!=null) {
			context.onFeatureFound(this, f, getMapping(context, f));
		}
	}

}
