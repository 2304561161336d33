package org.belletra.feasch.weightlist;

import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.ISchema;

/** pairs an ISchema with an associated weight,
 * which can be compared using a quick comparator by examining just the weight (then id if necessary) */
@SuppressWarnings({"rawtypes"})
public class SchemaWithWeight<SchemaType extends ISchema> implements IMapping {
    public SchemaType s;
    public Double weight;
    public Object status;
    
    // Higher weight comes first, and ties go to the larger identifier hashCode, then to the later
    // identifier. Only entries with equal weight and equal identifier compare as 0.
    public static class Comparator implements java.util.Comparator<SchemaWithWeight> {
    	private static final Comparator singleton = new Comparator();
    	public static Comparator getSharedInstance() { return singleton; }
    	@SuppressWarnings("unchecked")
		public int compare(SchemaWithWeight first, SchemaWithWeight second) {
    		// A null weight on either side throws NullPointerException.
    		int i = second.weight.compareTo(first.weight);
    		if (i!=0) return i;
    		return ((SchemaWithWeight<?>)first).s.getIdentifier().hashCode() == 
    			((SchemaWithWeight<?>)second).s.getIdentifier().hashCode() ?
    				((SchemaWithWeight<?>)second).s.getIdentifier().compareTo(((SchemaWithWeight<?>)first).s.getIdentifier()) :
    			((SchemaWithWeight<?>)first).s.getIdentifier().hashCode() > 
    			((SchemaWithWeight<?>)second).s.getIdentifier().hashCode() ? -1 : 1;
    	}
    }
    
    public SchemaWithWeight(SchemaType s, double weight) {
        this.s = s;
        this.weight = new Double(weight);
    }

    public void cue(IExecutor executor, Object message) {
    	// The weight is passed as the Double field, so it is never null unless the field was
    	// reassigned.
    	executor.onNodeCued(s, message, weight);
    }
}
