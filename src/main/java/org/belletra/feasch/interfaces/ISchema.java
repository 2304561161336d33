/*
 * A schema with a name and a separate identifier string.
 */
package org.belletra.feasch.interfaces;

public interface ISchema {

	public String getIdentifier();
	public String getName();
	
}
