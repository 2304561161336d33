/*
 * Holds one problem state and its domain, and passes features and operator cues on to listeners.
 * onFeatureFound records each feature on this context's blackboard and then tells every registered
 * feature listener. onOperatorSchemaCued tells every registered operator listener. Both notify
 * loops go over copies of the listener lists, so a listener may add or remove listeners during a
 * callback without disturbing the loop in progress.
 */
package org.belletra.feasch.basic;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.belletra.feasch.features.FeatureDictionary;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureBlackboard;
import org.belletra.feasch.interfaces.IFeatureFoundListener;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IOperatorCuedListener;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.IProblemDomain;
import org.belletra.feasch.interfaces.IProblemState;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.logging.FastLogger;

public class BasicContext implements IProblemContext {

	protected IProblemState problem; 
	private BasicDomain domain;
	
	public BasicContext(IProblemState problem, BasicDomain globalContext) {
		this.problem = problem;
		this.domain = globalContext;
	}
	
	@Override
	public IProblemState getProblemState() {
		return problem;
	}
	@Override
	public IProblemDomain getDomain() {
		return domain;
	}
	
	/**
	 * Each context creates its own blackboard, so features recorded here are not visible through
	 * any other context.
	 */
	FeatureDictionary fd = new FeatureDictionary();
	@Override
	public IFeatureBlackboard getBlackboard() {
		return fd;
	}
	
	protected List<IFeatureFoundListener> featureFoundListeners = new ArrayList<IFeatureFoundListener>();
	
	@Override
	public void addFeatureFoundListener(IFeatureFoundListener l) {
		featureFoundListeners.add(l);
	}
	@Override
	public void removeFeatureFoundListener(IFeatureFoundListener l) {
		featureFoundListeners.remove(l);
	}
	/**
	 * Hands back the live list rather than a copy. Listeners added later go into the new empty
	 * list, so the returned list stops receiving registrations.
	 */
	@Override
	public List<IFeatureFoundListener> clearFeatureFoundListeners() {
		List<IFeatureFoundListener> lf = featureFoundListeners;
		featureFoundListeners = new ArrayList<IFeatureFoundListener>();
		return lf;
	}
	
	/**
	 * Returns a copy, so changes made through the result never reach the registered list.
	 */
	public List<IFeatureFoundListener> getFeatureFoundListeners() {
		List<IFeatureFoundListener> lf = new ArrayList<IFeatureFoundListener>();
		lf.addAll(featureFoundListeners);
		return lf;
	}
	
	@Override
	public void onFeatureFound(ISchema fd, IFeature f, IMapping map) {
		// With a null schema, both the name and the separator are empty strings, so the message
		// begins directly with "found feature".
		FastLogger.logcat("org.belletra.feasch.features", Level.FINE, 
			fd!=null ? fd.getName() : "", fd!=null ? " " : "", "found feature ", f );
		// The feature is stored using itself as the key. This happens before any listener runs, so
		// listeners can already find it on the blackboard.
		getBlackboard().put(f, f);
		
		// A listener that throws stops the listeners after it from being told, and the exception
		// reaches the caller.
		for (IFeatureFoundListener fl : getFeatureFoundListeners())
			fl.onFeatureFound(fd, f, map);
	}
	
	protected List<IOperatorCuedListener> operatorCuedListeners = new ArrayList<IOperatorCuedListener>();
	@Override
	public void addOperatorCuedListener(IOperatorCuedListener l) {
		operatorCuedListeners.add(l);
	}

	@Override
	public void removeOperatorCuedListener(IOperatorCuedListener l) {
		operatorCuedListeners.remove(l);
	}

	@Override
	public List<IOperatorCuedListener> clearOperatorCuedListeners() {
		List<IOperatorCuedListener> lo = operatorCuedListeners;
		operatorCuedListeners = new ArrayList<IOperatorCuedListener>();
		return lo;
	}

	@Override
	public List<IOperatorCuedListener> getOperatorCuedListeners() {
		List<IOperatorCuedListener> lo = new ArrayList<IOperatorCuedListener>();
		lo.addAll(operatorCuedListeners);
		return lo;
	}
	
	@Override
	public void onOperatorSchemaCued(IOperatorSchema op, Object cue, Object param) {
		// Goes over a copy for the same reason as the feature loop: callbacks may change the
		// registrations.
		for (IOperatorCuedListener ol : getOperatorCuedListeners())
			ol.onOperatorSchemaCued(op, cue, param);
	}
	
}
