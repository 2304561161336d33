/*
 * Fans one cue out to several mappings. cue walks the held list in insertion order. It sends
 * SchemaWithWeight entries straight to the executor's onNodeCued and hands other IMapping entries
 * to their own cue. It then optionally asks the executor, and always asks each extra provider, for
 * a mapping for the message and cues what they return.
 */
package org.belletra.feasch.weightlist;

import java.util.Iterator;
import java.util.LinkedList;

import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IMappingForFeatureProvider;
import org.belletra.feasch.interfaces.ISchema;

/** supports multiple mappings on a single detector */ 
public class MultiMapping implements IMapping {

	public MultiMapping(boolean useExecutorMappings, IMappingForFeatureProvider ...mapProviders) {
		this.useExecutorMappings = useExecutorMappings;
		this.mapProviders = mapProviders;
	}
	
	/**
	 * The empty varargs leaves mapProviders an empty array, so the provider loop in cue runs zero
	 * times.
	 */
	public MultiMapping() {
		this(false);
	}
	
	LinkedList<IMapping> schemasToCue = new LinkedList<IMapping>();
	
	/** additional providers whose mappings are consulted on each cue */
	IMappingForFeatureProvider[] mapProviders;
	
    @SuppressWarnings("unchecked")
	public void add(ISchema s, double weight) {
        add(new SchemaWithWeight(s, weight));
    }

    public void add(IMapping m) {
		schemasToCue.add(m);
	}
    
    public boolean remove(IMapping m) {
    	return schemasToCue.remove(m);
    }

	public void clear() {
		schemasToCue.clear();
	}  

	boolean useExecutorMappings = false;
	
	@SuppressWarnings("unchecked")
	public void cue(IExecutor executor, Object message) {
        Iterator si = schemasToCue.iterator();
        
        while (si.hasNext()) {
            Object so = si.next();
            // SchemaWithWeight is tested first because it is itself an IMapping; this branch
            // passes its schema and weight directly, which matches what its own cue does.
            if (so instanceof SchemaWithWeight) {
	            SchemaWithWeight sw = (SchemaWithWeight) so;
	            executor.onNodeCued(sw.s, message, sw.weight);
            } else if (so instanceof IMapping) {
            	((IMapping)so).cue(executor, message);
            } else {
            	// A null entry ends up here; it is logged and the loop carries on with the next
            	// entry.
            	System.err.println("unknown type in MultiMapping schema list, "+so);
            }
        }
        
        // The message is cast to IFeature here and in the provider loop, so it must be one
        // whenever a mapping is consulted.
        if (useExecutorMappings && executor instanceof IMappingForFeatureProvider) {
        	IMapping inherited = ((IMappingForFeatureProvider)executor).getMapForFeature(null, (IFeature)message);
        	if (inherited!=null) inherited.cue(executor, message);
        }
        for (IMappingForFeatureProvider mf: mapProviders) {
        	IMapping inherited = mf.getMapForFeature(null, (IFeature)message);
        	if (inherited!=null) inherited.cue(executor, message);
        }

    }
	
}
