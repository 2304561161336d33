/*
 * Indexes SchemaWithWeight entries twice: a TreeMap keyed by identifier for lookup, and a TreeSet
 * ordered by SchemaWithWeight.Comparator, highest weight first, for ranking. add refuses an
 * identifier already present. update re-sorts an entry by taking it out of the ranked set before
 * changing its weight. pop takes the top entry out of both indexes while holding the ranked set's
 * lock.
 */
package org.belletra.feasch.weightlist;

import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.belletra.feasch.interfaces.ISchema;

public class SchemasByNameAndWeight<SchemaType extends ISchema> {
    TreeMap<String,SchemaWithWeight<SchemaType>> schemasById = new TreeMap<String, SchemaWithWeight<SchemaType>>();
    TreeSet<SchemaWithWeight<SchemaType>> schemasByWeight = new TreeSet<SchemaWithWeight<SchemaType>>( SchemaWithWeight.Comparator.getSharedInstance());

    public SchemaWithWeight<SchemaType> get(String id) {
        return schemasById.get(id);
    }

    public SchemaWithWeight<SchemaType> get(ISchema s) {
        return get(s.getIdentifier());
    }

    public SchemaWithWeight<SchemaType> add(SchemaType s, double weight) {
        SchemaWithWeight<SchemaType> sw = new SchemaWithWeight<SchemaType>(s, weight);
        add(sw);
        return sw;
    }
    
    public void add(SchemaWithWeight<SchemaType> sw) {
    	// An identifier already present makes this throw, leaving both indexes as they were.
    	if (schemasById.containsKey(sw.s.getIdentifier()))
    		throw new RuntimeException("duplicate added");
    	schemasById.put(sw.s.getIdentifier(), sw);
        schemasByWeight.add(sw);
    }
    
    /**
     * The removal must come before the weight changes, because the TreeSet finds the entry by
     * comparing weights. The result says whether sw was found. sw is added to the ranked set
     * either way, and the identifier map is left alone.
     */
    public boolean update(SchemaWithWeight<SchemaType> sw, double newWeight) {
        boolean result = schemasByWeight.remove(sw);
        sw.weight = new Double(newWeight);
        schemasByWeight.add(sw);
        return result;
    }

    public Iterator<SchemaWithWeight<SchemaType>> getRankedIterator() {
        return schemasByWeight.iterator();
    }
    
    public int getCount() {
        return schemasByWeight.size();
    }
    
    public boolean isEmpty() {
        // Emptiness is judged by the identifier map, while getCount counts the ranked set.
        return schemasById.isEmpty();
    }

    public Iterator<SchemaType> getSchemaIterator() {
    	return new Iterator<SchemaType>() {
    		final Iterator<SchemaWithWeight<SchemaType>> swi = schemasByWeight.iterator(); 
    		public boolean hasNext() {
    			return swi.hasNext();
    		}
    		public SchemaType next() {
    			// Yields bare schemas in rank order; remove is refused.
    			return swi.next().s;
    		}
    		public void remove() {
    			throw new UnsupportedOperationException();
    		}
    	};
    }

    public SchemaWithWeight<SchemaType> pop() {
        SchemaWithWeight<SchemaType> swf = null;
        synchronized (schemasByWeight) {
	        if (isEmpty())
	            return null;
	        swf = schemasByWeight.first();
	        if (swf==null) return null;
	        boolean removed = schemasByWeight.remove(swf);
	        Object removedO = schemasById.remove(swf.s.getIdentifier());
	        // If either index failed to give up the entry, both are cleared and null is returned,
	        // just as for an empty queue.
	        if (!removed || removedO==null) {
	    		Logger.getLogger(getClass().getCanonicalName()).
	    			severe("ERROR! "+swf.s.getName()+" was not removed; flushing queue's contents");
	            schemasByWeight.clear();
	            schemasById.clear();
	            return null;
	        }
	        return swf;
        }
    }

}
