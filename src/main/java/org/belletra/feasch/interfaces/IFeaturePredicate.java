package org.belletra.feasch.interfaces;

/**
 * The comparator orders two predicates with the same name by argument string.
 */
public interface IFeaturePredicate extends IFeature {

	/** exposes the arguments used in this feature */
	Object[] getArgs();
	
	/** nice formatting of getArgs() */
	String getArgsString();
	
}
