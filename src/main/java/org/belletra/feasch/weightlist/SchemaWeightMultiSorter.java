/*
 * Keeps one weight record per schema identifier in a MultiSorter and exposes sorted, filtered
 * views of them. addWeightToSchema either creates a record through weightUpdater.create or folds
 * the new weight into the existing one through weightUpdater.add. In both cases the record is
 * taken out of the views before the change and put back after it. markRecordHandled follows the
 * same remove, change, re-add order. Two lazily built views give the unhandled feature detectors
 * and the unhandled operators, each sorted by weight.
 */
package org.belletra.feasch.weightlist;

import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.data.MultiSorter;
import org.belletra.java.data.UniqueDouble;
import org.belletra.java.util.General;

public class SchemaWeightMultiSorter extends MultiSorter<String, ISchema> {

	/** extended access to the SchemaWeightRecord for weight lists */
	public interface ISchemaWeightRecord {
	    public ISchema getSchema();
	    public double getWeight();
	    public boolean isAlreadyHandled();
	    public int getUpdateCount();
	    public long getCreationTime();
	    public long getLastUpdateTime();
	    /** to allow user-specified data to be stored in the record */
	    public Object getData();
	    public Object setData(Object data);
	}

	public interface IWeightUpdater {
		public double add(double base, double addition);
		public double create(double base);
	}
	
	public class SchemaWeightRecord extends MultiSorter<String, ISchema>.IRecord implements ISchemaWeightRecord {
		ISchema s;
		private UniqueDouble weight;
		boolean handled=false;
		int updateCount;
		long timeCreation;
		long timeLastUpdate;
		
		/**
		 * Filter index 0 is the handled flag, 1 its negation, and 2 and 3 the schema kind;
		 * setFilterKey rejects any index above 0.
		 */
		static final int SORT_KEY_WEIGHT = 0;
		static final int FILTER_HANDLED = 0;
		static final int FILTER_UNHANDLED = 1;
		static final int FILTER_KEY_OPERATOR = 2;
		static final int FILTER_KEY_FEATURE_DETECTOR = 3;

		public SchemaWeightRecord(ISchema s, double weight) {
			this.s=s;
			this.weight = new UniqueDouble(weight);
			timeCreation = System.currentTimeMillis();
		    // The constructor counts as the first update, so a new record reports 1, and
		    // timeLastUpdate stays 0 until setWeight runs.
		    updateCount++;
		}
		
		@Override
		public String getKey() {
			return s.getIdentifier();
		}

		@Override
		public ISchema getElement() {
			return s;
		}

		@Override
		public Comparable getSortKey(int i) {
			// Every sort index yields the same weight, whatever i is.
			return weight;
		}

		public double getWeight() {
		    return weight.get();
		}
		
		@Override
		public Boolean getFilterKey(int i) {
			if (i==FILTER_UNHANDLED) return !handled;
			if (i==FILTER_KEY_OPERATOR) return (s instanceof IOperatorSchema); 
			if (i==FILTER_KEY_FEATURE_DETECTOR) return (s instanceof IFeatureDetector); 
			if (i==FILTER_HANDLED) return handled;
			throw new UnsupportedOperationException("only filter keys 0-3 are allowed in SchemaWeightRecord");
		}

		@Override
		public int compareTo(MultiSorter<String, ISchema>.IRecord o) {
		    // Natural order is by identifier key and is separate from the weight order the views
		    // sort on.
		    return getKey().compareTo(o.getKey());
		}

		@Override
		public Comparable setSortKey(int i, Comparable v) {
			// Only a Double is accepted; it goes through setWeight, so the call returns the
			// previous weight and bumps the update count.
			if (v instanceof Double)
			    return setWeight((Double) v);
			else
				throw new ClassCastException("SchemaWeightRecord needs 'double' as a sort key, not "+v);
		}

		@Override
		public boolean setFilterKey(int i, Boolean v) {
			if (i>0)
				throw new UnsupportedOperationException("can only set filter key HANDLED="+FILTER_HANDLED+" on SchemaWeightRecord, not "+i);
			// The finally runs after the return value is taken, so this returns the old flag and
			// then stores v; with handled false and v true it returns false and leaves the record
			// handled.
			try {
				return handled;
			} finally {
				handled = v;
			}
		}

	    protected double setWeight(double w) {
            // Same return-then-store pattern: with weight 0.3, setWeight(0.5) returns 0.3, leaves
            // 0.5 and adds one to the count.
            try {
                timeLastUpdate = System.currentTimeMillis();
                updateCount++;
                return weight.get();
            } finally {
                weight.set(w);
            }
        }

		public ISchema getSchema() {
	        return getElement();
        }

        public boolean isAlreadyHandled() {
	        return handled;
        }

        public int getUpdateCount() {
	        return updateCount;
        }

        public long getCreationTime() {
	        return timeCreation;
        }

        public long getLastUpdateTime() {
	        return timeLastUpdate;
        }

		@Override
		public String toString() {
			return ""+getElement()+"["+General.makeRealString(getWeight(), 10, 5, -1)+"/"+getUpdateCount()+
				(isAlreadyHandled() ? ",handled" : "")+"]";
		}
		
		Object userdata=null;
		public Object getData() {
			return userdata;
		}
		public Object setData(Object o) {
			Object oo = userdata;
			userdata = o;
			return oo;
		}
	}

	public SchemaWeightMultiSorter() {}
	
	public SchemaWeightMultiSorter(IWeightUpdater wu) {
		this();
		setWeightUpdater(wu);
	}
	
	public SchemaWeightRecord makeRecord(ISchema s, double weight) {
		return new SchemaWeightRecord(s, weight);
	}
	
	@Override
	public Record makeRecord(String key, ISchema e) {
		throw new UnsupportedOperationException("use makeRecord(ISchema, double) instead");
	}

    public ISchemaWeightRecord addWeightToSchema(ISchema s, double weight) {
    	try {
        	// Lookup is by identifier, so schema objects sharing an identifier share one record.
        	SchemaWeightRecord r = (SchemaWeightRecord) records.get(s.getIdentifier());
        	if (r==null) {
        		r = makeRecord(s, weightUpdater.create(weight));
        		add(r);
        	} else {
	            // The record leaves the views before its weight changes and rejoins after it, so
	            // each view places it by the new weight. With the linear updater, a stored 0.3
	            // cued again with 0.2 becomes 0.5.
	            removeFromViews(r);
	            r.setWeight( weightUpdater.add(r.getWeight(), weight) );
	            addToViews(r);
        	}
	        return r;
    	} catch (NullPointerException e) {
    		throw e;
    	}
    }
    
    /**
     * The record stays in the sorter and only drops out of the unhandled views. A later
     * addWeightToSchema for the same identifier updates this record, and the record stays handled.
     */
    public void markRecordHandled(MultiSorter<String, ISchema>.IRecord r) {
        removeFromViews(r);
        ((SchemaWeightRecord)r).handled=true;
        addToViews(r);
    }
    
    /**
     * The default adds weights plainly and creates with the weight unchanged; the constructor
     * taking an updater replaces it.
     */
    IWeightUpdater weightUpdater = linearWeightUpdater; 
    static final IWeightUpdater linearWeightUpdater = new IWeightUpdater() {
		public double add(double base, double addition) {
			return base + addition;
		}
		public double create(double base) { return base; }
	};
	public void setWeightUpdater(IWeightUpdater weightUpdater) {
		this.weightUpdater = weightUpdater;
	}

	/**
	 * Builds both views now, so neither is created later on first request.
	 */
	public void setupViews() {
		getFeatureDetectors();
		getOperators();
	}

    View featureDetectorsUnhandled=null;
    /**
     * The unlocked read returns an already built view, and the second check inside the lock stops
     * two threads from each adding a view.
     */
    public View getFeatureDetectors() {
    	if (featureDetectorsUnhandled!=null)
    		return featureDetectorsUnhandled;
    	synchronized (this) {
    		if (featureDetectorsUnhandled!=null)
        		return featureDetectorsUnhandled;
            featureDetectorsUnhandled = addView("unhandled-detectors", SchemaWeightRecord.SORT_KEY_WEIGHT, true,
                SchemaWeightRecord.FILTER_KEY_FEATURE_DETECTOR, SchemaWeightRecord.FILTER_UNHANDLED);
            return featureDetectorsUnhandled;
    	}
    }
    
    View operatorsUnhandled=null;
    public View getOperators() {
    	if (operatorsUnhandled!=null)
    		return operatorsUnhandled;
    	synchronized (this) {
    		if (operatorsUnhandled!=null)
        		return operatorsUnhandled;
            operatorsUnhandled = addView("operators",
                SchemaWeightRecord.SORT_KEY_WEIGHT, true,
                SchemaWeightRecord.FILTER_KEY_OPERATOR, SchemaWeightRecord.FILTER_UNHANDLED);
            return operatorsUnhandled;
    	}
    }

}
