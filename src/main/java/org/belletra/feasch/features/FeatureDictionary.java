/*
 * Holds values keyed by features in a TreeMap ordered by FeatureComparator, so two keys count as
 * the same when their name and argument string match, not only when they are one object. A lookup
 * by string wraps the string in a SimpleFeature, and getFeatures returns the matching keys in
 * sorted order.
 */
package org.belletra.feasch.features;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureBlackboard;
import org.belletra.feasch.interfaces.IFeatureMatchPattern;

public class FeatureDictionary extends TreeMap<IFeature,Object> implements IFeatureBlackboard {

	private static final long serialVersionUID = 353530914992324351L;

	public FeatureDictionary(FeatureComparator fc) { super(fc); }
	public FeatureDictionary() { super(new FeatureComparator()); }
	
	public Object put(IFeature key,Object value) {
		return super.put(key, value);
	}

	public Object get(IFeature key) {
		return super.get(key);
	}
	
	public Object get(String key) {
		// Varargs left empty give an empty array, not null, so this finds a predicate key with
		// that name and the argument string "()".
		return super.get(new SimpleFeature(key));
	}
	
	public static final List<IFeature> emptyList = new ArrayList<IFeature>(0) {
		private static final long serialVersionUID = 5803793861943433064L;
		@Override
		public boolean add(IFeature o) {
			throw new NoSuchMethodError();
		}
	};
	
	public List<IFeature> getFeatures(IFeatureMatchPattern keySpec) {		
		// Null is accepted here: it prints a warning and returns all keys.
		if (keySpec==null) {
			System.err.println("FeatureDictionary.getFeatures() invoked with null; use FeatureRegexMatcher.ALL instead.");
			List<IFeature> l = new ArrayList<IFeature>();
			l.addAll(super.keySet());
			return l;
		}
		List<IFeature> l = new ArrayList<IFeature>();
		for (IFeature f: super.keySet()) { 
			if (keySpec.matches(f))
				l.add(f);
		}
		return l;
	}
}
