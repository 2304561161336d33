/*
 * Holds schemas in insertion order; when cued, it forwards the message to the executor once for
 * each held schema, including duplicates, with a null parameter.
 */
package org.belletra.feasch.list;

import java.util.LinkedList;

import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.ISchema;

public class SchemaListMapping implements IMapping {

	LinkedList<ISchema> cuedSchemas = new LinkedList<ISchema>();
	
	public SchemaListMapping(ISchema... s) {
		add(s);
	}
	
	public void add(ISchema... s) {
		for (ISchema si: s)
			cuedSchemas.add(si);
	}

	public void cue(IExecutor executor, Object message) {
		for (ISchema s: cuedSchemas)
			executor.onNodeCued(s,message,null);
	}
}
