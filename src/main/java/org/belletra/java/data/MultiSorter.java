/*
 * Keeps records in one map ordered by their primary key, plus any number of named views. Each view
 * is a sorted map of the same records, ordered by one chosen sort value (or by the key),
 * optionally reversed, and holding only records whose chosen filter flags are all true. A view
 * finds its entries by comparing, so changing a record's values while it sits in a view would
 * leave it unfindable. The add, remove and update methods therefore take a record out of every
 * view first, change it, and then put it back. A view created later is filled from the records
 * already held.
 */
package org.belletra.java.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import java.util.concurrent.ConcurrentSkipListMap;

/** simple list accessible by one key, with sort and filter values for multiple views */
public class MultiSorter<Key extends Comparable<Key>,Element> {

	/**
	 * Contract for a stored item; natural ordering compares primary keys only, while the indexed
	 * sort and filter values serve the views.
	 */
	public abstract class IRecord implements Comparable<IRecord> {
		public abstract Key getKey();
		public abstract Element getElement();
		public abstract Comparable getSortKey(int i);
		public abstract Boolean getFilterKey(int i);
		
		public abstract Comparable setSortKey(int i, Comparable v);
		public abstract boolean setFilterKey(int i, Boolean v);
		public abstract int compareTo(IRecord o);
	}
	
	/**
	 * The sort and filter lists stay null until setSortKeyValues and setFilterKeyValues are
	 * called, so getters or setters used before then throw NullPointerException.
	 */
	protected class Record extends IRecord {
		protected Key key;
		protected Element e;
		protected List<Comparable> sortKeys;
		protected List<Boolean> filterKeys;
		
		public Record(Key key,Element e) {
			this.key = key;
			this.e = e;
		}

		public Key getKey() {
			return key;
		}

		public Element getElement() {
			return e;
		}
		
		public Comparable getSortKey(int i) {
			return sortKeys.get(i);
		}
		
		public Boolean getFilterKey(int i) {
			return filterKeys.get(i);
		}

		/**
		 * Replaces the whole list; its size is fixed to the argument count, since setSortKey uses
		 * List.set, which throws for an index past the end rather than growing.
		 */
		public void setSortKeyValues(Comparable ... v) {
			sortKeys = new ArrayList<Comparable>();
			for (Comparable vv: v) sortKeys.add(vv);
		}
		
		public Comparable setSortKey(int i, Comparable v) {
			return sortKeys.set(i, v);
		}
		
		public void setFilterKeyValues(Boolean ... v) {
			filterKeys = new ArrayList<Boolean>();
			for (Boolean vv: v) filterKeys.add(vv);
		}
		
		public boolean setFilterKey(int i, Boolean v) {
			//TODO: problems if i is larger than actual set?
			return filterKeys.set(i, v);
		}
		
		public int compareTo(IRecord o) {
			return key.compareTo(o.getKey());
		}
		
		public String toString() {
			return getKey()+": "+getElement();
		}
	}
	
	public Record makeRecord(Key key, Element element) {
		return new Record(key, element);
	}
	
	public class View {
		protected String name;
		protected int sort;
		protected boolean descending;
		protected int[] filters;
		
		protected View(String name,int sort,boolean descending,int ... filters) {
			this.name = name;
			this.sort = sort;
			this.descending = descending;
			this.filters = filters;
		}
		
		/**
		 * Records whose compared values are equal count as one entry, so the later put displaces
		 * the earlier record; wrapping values in UniqueObject keeps ties distinct.
		 */
		protected SortedMap<IRecord,IRecord> rs = 
			new ConcurrentSkipListMap<IRecord,IRecord>(
				new Comparator<IRecord>() {
					public int compare(IRecord o1, IRecord o2) {
						int c;
						// A sort index of -1 orders the view by primary key instead of a sort
						// value.
						if (sort==-1) c = o1.getKey().compareTo(o2.getKey());
						else c = o1.getSortKey(sort).compareTo(o2.getSortKey(sort));
						if (descending) c = -c;
						// Clamps to -1, 0 or 1 after any reversal.
						return (c<0 ? -1 : c==0 ? 0 : 1);
					}
				});
		
		/**
		 * Admits a record only if every listed filter flag is true; a view with no filters admits
		 * all records.
		 */
		protected boolean add(IRecord r) {
			for (int i=0; i<filters.length; i++) 
				if (!r.getFilterKey(filters[i])) return false;
			rs.put(r,r);
			return true;
		}

		/**
		 * The same filter test guards removal, so a record must be removed while its flags still
		 * match those it was added with, which is why the update methods remove before changing.
		 */
		protected boolean remove(IRecord r) {
			for (int i=0; i<filters.length; i++) 
				if (!r.getFilterKey(filters[i])) return false;
			boolean result = rs.remove(r)!=null;
			return result;
		}
		
		public String getName() {
			return name;
		}
		
		public Collection<IRecord> get() {
			return rs.values();
		}
		
		/**
		 * First record in view order (the greatest when descending), or null when the view is
		 * empty.
		 */
		public IRecord peek() {
			Iterator<IRecord> i = rs.values().iterator();
			if (i.hasNext()) return i.next();
			return null;
		}

		protected void clear() {
			rs.clear();
		}
	}
	
	/**
	 * Keyed by view name; adding a view under an existing name replaces the old View, which then
	 * stops being updated.
	 */
	protected Map<String,View> views = new TreeMap<String,View>();
	/**
	 * sortindex -1 sorts by key; filters are indexes into each record's filter flags.
	 */
	public View addView(String name,int sortindex,boolean descending,int ... filters) {
		View v = new View(name,sortindex,descending,filters);
		views.put(name, v);
		for (IRecord r: records.values())
			v.add(r);
		return v;
	}
	
	protected SortedMap<Key,IRecord> records = new ConcurrentSkipListMap<Key,IRecord>();
	
	public boolean add(IRecord r) {
		// True only when no record had this key; any earlier record with the key is replaced in
		// the map and leaves the views.
		IRecord previous = records.put(r.getKey(),r);
		if (previous!=null) removeFromViews(previous);
		addToViews(r);
		return previous==null;
	}
		
	/**
	 * Looks the record up by key in the main map, but removes the given object from the views
	 * using its current values.
	 */
	public boolean remove(IRecord r) {
		boolean result = records.remove(r.getKey())!=null;
		removeFromViews(r);
		return result;
	}

	protected void removeFromViews(IRecord r) {
		for (View v: views.values())
			v.remove(r);
	}

	protected void addToViews(IRecord r) {
		for (View v: views.values())
			v.add(r);
	}
	
	/**
	 * Order matters: out of all views, change, back in, so each view re-sorts the record; returns
	 * the previous value.
	 */
	public Comparable updateSortValue(IRecord r,int sortKeyIndex,Comparable newValue) {
		removeFromViews(r);
		Comparable result = r.setSortKey(sortKeyIndex, newValue);
		addToViews(r);
		return result;
	}
		
	public boolean updateFilterValue(IRecord r,int filterKeyIndex,Boolean newValue) {
		removeFromViews(r);
		boolean result = r.setFilterKey(filterKeyIndex, newValue);
		addToViews(r);
		return result;
	}
		
	public Collection<IRecord> get() {
		return records.values();
	}
	
	public void clear() {
		records.clear();
		for (View v: views.values())
			v.clear(); 
	}	

	
}
