/*
 * Orders features by name, then by argument string when both are predicates, otherwise by their
 * toString text.
 */
package org.belletra.feasch.features;

import java.util.Comparator;

import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeaturePredicate;

public class FeatureComparator implements Comparator<IFeature> {

	@Override
	public int compare(IFeature o1, IFeature o2) {
		// Nulls sort after every non-null feature.
		if (o1==null || o2==null) {
			if (o1==null && o2==null) return 0;
			if (o1==null) return 1;
			return -1;
		}
		
		int i = o1.getName().compareTo(o2.getName());
		if (i!=0) return i;
		// Equal names and equal argument strings give 0, so a TreeMap keeps only one such key.
		if ((o1 instanceof IFeaturePredicate) && (o2 instanceof IFeaturePredicate)) {
			i = ((IFeaturePredicate)o1).getArgsString().compareTo(((IFeaturePredicate)o2).getArgsString());
			return i;
		} else {
			return o1.toString().compareTo(o2.toString());
		}
	}
}
