package org.belletra.feasch.interfaces;

/**
 * IExecutor extends this, so executors receive found features here.
 */
public interface IFeatureFoundListener {

	/** called when a feature has been found by the given schema, with the mapping to cue */
	public void onFeatureFound(ISchema schema,IFeature foundFeature,IMapping map);
}
