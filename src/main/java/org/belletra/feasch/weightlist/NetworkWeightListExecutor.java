package org.belletra.feasch.weightlist;

import java.util.Collection;
import java.util.logging.Level;

import org.belletra.feasch.basic.BasicExecutor;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.data.MultiSorter;
import org.belletra.java.logging.FastLogger;
import org.belletra.java.process.ThreadPool;
import org.belletra.java.util.General;

/**
 * 
 * A simple network executor with no complicated success signalling.
 * <p>
 * This maintains a priority queue of cued schemas, for use by those who
 * want to execute problems one at a time in order of weight. (Subclasses
 * or users may enforce thresholds by overriding or modifying {@link #checkThreshhold(SchemaWeightMultiSorter.ISchemaWeightRecord)}.)
 * <p>
 * Cued schemas may be added to the queue (and their weights updated) using 
 * the {@link #onNodeCued(ISchema, Object, Object)} method.  How those weights
 * are added is governed by the {link IWeightUpdater} instance given to the {@link #cuedSchemas}
 * variable.  After which normal operations can be:
 * <ul>
 * <li> query the queue using the views on {@link #cuedSchemas}
 * <li> poll the queue looking for one eligible record to execute and obtaining it: {@link #runSingle()}
 * <li> flush the queue: {@link #clear()}
 * <li> invoke all records, using the polling method: {@link #run()}
 * </ul>
 * <p>
 * By default {@link #defaultWeight} is null, so if no weight is provided then the schema will be ignored.
 * Set this field to a non-null value to allow that value to be used.
 * <p>
 * The method {@link #onFeatureDetectorCued} should never be called on this class.  If you want to
 * chain executors use this as a parent for an executor which implements another interface.
 *
 */
public class NetworkWeightListExecutor extends BasicExecutor {

	public NetworkWeightListExecutor(IProblemContext context) {
		super(context);
		// Both views are created here, before any cue arrives and before runSingle peeks at the
		// detector view.
		cuedSchemas.setupViews();
		this.isBelowThreshhold = false;
		this.defaultWeight = null;
	}

	/** priority queue of unsatisfied schemas to cue (based on weight?), and how updated  */
	SchemaWeightMultiSorter cuedSchemas = new SchemaWeightMultiSorter(TransfiniteSigmoidalTools.getSingleton());
	
	boolean isBelowThreshhold;
	
	/** allows default weight when onNodeCued is called (instead of ignoring execution requests) */
	Double defaultWeight;
	
	/**
	 * A null weight falls back to defaultWeight, or is logged and dropped when that is null too. A
	 * weight that is not a Double throws ClassCastException at the cast. Cueing a schema again
	 * combines the weights through the updater rather than replacing the old one.
	 */
	public void onNodeCued(ISchema s, Object message, Object weight) {

		if (weight==null) {
			if (defaultWeight==null) {
				FastLogger.logcat("org.belletra.feasch.executor", Level.WARNING, General.getSimpleClassName(), " got a cued schema ", s, " from ", message, " but the weight parameter was null; ignoring it");
				return;
			}
			weight = defaultWeight;
		}

	    SchemaWeightMultiSorter.ISchemaWeightRecord r = cuedSchemas.addWeightToSchema(s, (Double)weight);
	    
	    FastLogger.logcat("org.belletra.feasch.executor", Level.FINER, this, " got cue ", weight, " for ", s, ": ", r);
		
		// Operator hooks receive the record after its weight has been updated.
		if (s instanceof IOperatorSchema)
		    onOperatorSchemaCued((IOperatorSchema)s, message, r);
		
	}
	
	public SchemaWeightMultiSorter getCuedSchemas() {
	    return cuedSchemas;
	}
	
	/** if a schema is cued which you don't want to be triggered, you can override this */
	public boolean checkThreshhold(SchemaWeightMultiSorter.ISchemaWeightRecord sw) {
		return true;
	}

	/** executes a single record from the queue which passes {@link #checkThreshhold(SchemaWeightMultiSorter.ISchemaWeightRecord)}.
	 * <p> 
	 * note if multiple views want to pull jobs from the queue this needs synchronization
	 * and/or an operator already assigned check
	 */
    public ThreadPool.PooledThread runSingle() {
        // This peeks at the first unhandled feature detector in the weight-sorted view. Nothing is
        // removed here.
        SchemaWeightMultiSorter.ISchemaWeightRecord sw = (SchemaWeightMultiSorter.ISchemaWeightRecord) 
            getCuedSchemas().getFeatureDetectors().peek();
        
        // An empty queue and a threshold refusal both set isBelowThreshhold and suspend; only
        // start or resume clears the flag.
        if (sw == null || !checkThreshhold(sw)) {
        	onBelowThreshhold();
        	return null;
        }

        // The record is marked handled before the detector runs, so it drops out of the unhandled
        // view. A later cue of the same detector only updates this record, which stays handled, so
        // it is never picked again.
        getCuedSchemas().markRecordHandled((MultiSorter.IRecord) sw);
        
        if (sw.getSchema() instanceof IFeatureDetector) {
			FastLogger.logcat("org.belletra.feasch.executor", Level.FINE, "running FD schema: ", sw);
            ((IFeatureDetector)sw.getSchema()).run(context);
        } else {
			FastLogger.logcat("org.belletra.feasch.executor", Level.INFO, "NetworkWeightList.runSingle got unexpected schema: ", sw, " (", sw.getSchema().getClass().getName(), ")");
        }
        
        // The detector runs on the calling thread; the result is always null.
        return null;
    }

    /** retrieve the disposition of the executor when the last run() loop was stopped */
	public boolean isBelowThreshhold() {
		return isBelowThreshhold;
	}

	protected void onBelowThreshhold() {
		isBelowThreshhold = true;
		suspend();
	}

	/** does nothing, intended to be subclassed or ignored */
    public void onFeatureDetectorCued(IFeatureDetector s, Object message, Object param) {}

	/** returns the records of the cued operators not yet handled */
	public Collection<SchemaWeightMultiSorter.ISchemaWeightRecord> getCuedOperators() {
		return (Collection<SchemaWeightMultiSorter.ISchemaWeightRecord>)(Collection<?>) getCuedSchemas().getOperators().get();
	}
    
	/**
	 * Detectors enter the queue directly, with their weights combined through the updater. No
	 * message is passed and nothing is logged.
	 */
	public void addDetectors(double d, Iterable<IFeatureDetector> detectors) {
		for (IFeatureDetector fd: detectors)
			cuedSchemas.addWeightToSchema(fd, d);
	}

	public void addDetectors(double d, IFeatureDetector ...detectors) {
		addDetectors(d, General.iterableOf(detectors));
	}

	public Double getDefaultWeight() {
		return defaultWeight;
	}

	public void setDefaultWeight(Double defaultWeight) {
		this.defaultWeight = defaultWeight;
	}
	
	public void clear() {
		cuedSchemas.clear();
	}
	
	public IProblemContext getContext() {
		return context;
	}

    public void start() {
    	// The flag is cleared before the executor restarts, so a stale below-threshold state is
    	// not reported.
    	isBelowThreshhold = false;
    	super.start();
    }
	

    public void resume() {
    	isBelowThreshhold = false;
    	super.resume();
    }

}
