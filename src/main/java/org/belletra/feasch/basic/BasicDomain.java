/*
 * Keeps a domain's schemas and the mappings from feature names to mappings. Schemas are indexed by
 * identifier in a sorted map and are also kept in a list in the order they were added.
 * getOperators and getDetectors filter that list by type. getMapForFeature looks up a feature's
 * mapping by its name. addMapping gathers several mappings for one name into a MultiMapping, while
 * putMapping replaces whatever is stored.
 */
package org.belletra.feasch.basic;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IMappingForFeatureProvider;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemDomain;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.MultiMapping;

public class BasicDomain implements IProblemDomain, IMappingForFeatureProvider {

	String name;
	public BasicDomain(String name) {
		this.name = name;
	}
	
	public String getName() { return name; }
	public String toString() { return getName(); }
	
	protected List<ISchema> allSchemas = new ArrayList<ISchema>();
	protected TreeMap<String,ISchema> namedSchemas = new TreeMap<String,ISchema>();
	
	public List<ISchema> getAllSchemas() {
		List<ISchema> s = new ArrayList<ISchema>();
		s.addAll(allSchemas);
		return s;
	}
	protected List<ISchema> allSchemas() {
		return allSchemas;
	}
	
	public List<IOperatorSchema> getOperators() {
		List<IOperatorSchema> ls = new LinkedList<IOperatorSchema>();
		// Filtering runs over the internal list directly. Only the result is a fresh list.
		for (ISchema s : allSchemas()) {
			if (s instanceof IOperatorSchema)
				ls.add((IOperatorSchema)s);
		}
		return ls;
	}

	public List<IFeatureDetector> getDetectors() {
		List<IFeatureDetector> ls = new LinkedList<IFeatureDetector>();
		for (ISchema s : allSchemas()) {
			if (s instanceof IFeatureDetector)
				ls.add((IFeatureDetector)s);
		}
		return ls;
	}

	/**
	 * Adding a schema under an identifier that is already used replaces the earlier schema in both
	 * the map and the list, and returns it; otherwise it returns null. The new schema goes to the
	 * end of the list. For example, adding "a", then "b", then a new "a" leaves the list as b, a.
	 */
	public ISchema addSchema(ISchema s) {
		ISchema old=namedSchemas.put(s.getIdentifier(), s);
		if (old!=null)
			allSchemas().remove(old);
		allSchemas().add(s);
		return old;
	}

	public ISchema getSchema(String s) {
		return namedSchemas.get(s);
	}

	public boolean warnOnUnmappedFeature = true;
	public boolean addUnmappedFeatureAsEmpty = true; 
	
	/**
	 * The schema argument plays no part in the lookup. For an unmapped name, the shared empty
	 * mapping is returned. When addUnmappedFeatureAsEmpty is set, it is also stored through
	 * addMapping, so the next lookup for that name finds a MultiMapping and does not warn again.
	 */
	public IMapping getMapForFeature(ISchema fd, IFeature f) {
		IMapping m = allMappingsByFeatureName.get(f.getName());
		if (m!=null)
			return m;

		if (warnOnUnmappedFeature)
			Logger.getLogger("mapping").warning("no mapping for feature "+f);
		if (addUnmappedFeatureAsEmpty)
			addMapping(f, EmptyMapping.getSharedInstance());
		return EmptyMapping.getSharedInstance();
	}

	protected TreeMap<String,IMapping> allMappingsByFeatureName = new TreeMap<String,IMapping>();
	
	/**
	 * There are three cases. If nothing is stored, a new MultiMapping is created. If a plain
	 * mapping is stored, it is wrapped into a new MultiMapping ahead of m. If a MultiMapping is
	 * stored, m is appended to it.
	 */
	public void addMapping(IFeature f, IMapping m) {
		IMapping om = allMappingsByFeatureName.get(f.getName());
		MultiMapping mm;
		if (om==null) {
			mm = new MultiMapping();
			allMappingsByFeatureName.put(f.getName(), mm);
		} else if (!(om instanceof MultiMapping)) {
			mm = new MultiMapping();
			mm.add(om);
			allMappingsByFeatureName.put(f.getName(), mm);
		} else {
			mm = (MultiMapping)om;
		}
		mm.add(m);
	}

	/**
	 * Replaces any mapping for the name outright, including an accumulated MultiMapping, without
	 * merging.
	 */
	public void putMapping(IFeature f, IMapping m) {
		allMappingsByFeatureName.put(f.getName(), m);
	}
	
}
