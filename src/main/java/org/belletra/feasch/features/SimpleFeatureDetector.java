/*
 * A minimal detector schema: each run reports one feature named "test", with no arguments and a
 * null mapping, to the context's onFeatureFound callback.
 */
package org.belletra.feasch.features;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IProblemContext;

public class SimpleFeatureDetector extends BasicSchema implements IFeatureDetector {

	public SimpleFeatureDetector(String name) {
		super(name);
	}

	public void run(IProblemContext context) {
		// add a very simple feature with no mappings
		SimpleFeature f = new SimpleFeature("test");
		IMapping map = null;
		context.onFeatureFound(this, f, map);
	}	
}
