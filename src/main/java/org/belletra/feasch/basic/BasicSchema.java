/*
 * A named schema with an identifier. The identifier is the one given, or the name when none is
 * given.
 */
package org.belletra.feasch.basic;

import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.util.General;

public abstract class BasicSchema implements ISchema {

	String id, name;
	
	public BasicSchema(String name, String identifier) {
		this.name = name;
		// A null or empty identifier falls back to the name.
		if (identifier!=null && identifier.length()>0) id = identifier;
		else id = name;
	}

	public BasicSchema(String name) {
		// Appends a dash and General.makeRandomId(6), so schemas sharing a name can still have
		// separate entries in BasicDomain, which keys schemas by identifier.
		this(name, name+"-"+General.makeRandomId(6));
	}

	@Override
	public String getIdentifier() { return id; }
	
	@Override
	public String getName() { return name; }

	@Override
	public String toString() { return getIdentifier(); }

}
