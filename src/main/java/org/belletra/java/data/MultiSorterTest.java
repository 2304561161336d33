/*
 * Exercises the sorter with six people, keyed and labelled by name, each holding height and weight
 * as sort values and boy and girl flags as filters. Three views are declared: boys by rising
 * weight, girls by falling height, and everyone by falling height. One test prints the three views
 * as built. The other prints them after changing a height, a weight and a filter flag.
 */
package org.belletra.java.data;

import org.belletra.java.testing.TestWrapper;
import org.belletra.java.util.General;

public class MultiSorterTest extends TestWrapper {
	static { className = General.getClassName(); }
	public static void main(String[] args) { TestWrapper.main(args); }

	/**
	 * Kept by init so the change test can update these two records in place.
	 */
	MultiSorter<String,String>.Record bart, flanders; 
	
	public class ChildStatMultiSorter extends MultiSorter<String,String> {
		/**
		 * Sort index 1 is weight and filter 0 is the boy flag; index 0 is height and filter 1 the
		 * girl flag.
		 */
		View boysByWeightInc = addView("boys",1,false,0);
		View girlsByHeightDec = addView("girls",0,true,1);
		View allByHeightDec = addView("all",0,true);
		
		public Record add(String name,int heightCm,int weightKg,boolean isBoy) {
			Record r = makeRecord(name, name);
			// Wrapping in UniqueObject keeps equal heights or weights from colliding in a view,
			// e.g. bart and lisa both at 130 cm stay separate entries.
			r.setSortKeyValues(new UniqueObject<Integer>(heightCm),new UniqueObject<Integer>(weightKg));
			// Filter 0 is true for boys and filter 1 for girls, so each person passes exactly one
			// of the first two views.
			r.setFilterKeyValues(isBoy,!isBoy);
			add(r);
			return r;
		}

		public String stringRecord(IRecord r) {
			return r.getElement()+" ["+r.getSortKey(0)+"cm "+r.getSortKey(1)+"kg]";
		}
	}
	
	public ChildStatMultiSorter init() {
		ChildStatMultiSorter cms = new ChildStatMultiSorter();
		cms.add("homer",170,90,true);
		cms.add("marge",190,70,false);
		bart = cms.add("bart",130,50,true);
		cms.add("lisa",130,40,false);
		cms.add("maggie",50,20,false);
		flanders = cms.add("flanders",180,70,true);
		return cms;
	}
	
	public void testBoysGirlsOne() {
		ChildStatMultiSorter cms = init();
		for (MultiSorter<String,String>.IRecord r: cms.boysByWeightInc.get())
			System.out.println("  "+cms.stringRecord(r));
		System.out.println();
		for (MultiSorter<String,String>.IRecord r: cms.girlsByHeightDec.get())
			System.out.println("  "+cms.stringRecord(r));
		System.out.println();
		for (MultiSorter<String,String>.IRecord r: cms.allByHeightDec.get())
			System.out.println("  "+cms.stringRecord(r));
		System.out.println();
	}

	public void testBoysGirlsChange() {
		ChildStatMultiSorter cms = init();
		
		//bart grows
		cms.updateSortValue(bart, 0, new UniqueObject<Integer>(135));
		// Sets flanders' girl flag while his boy flag stays true, so he then appears in both the
		// boys and girls views.
		cms.updateFilterValue(flanders, 1, true);
		// Now ties bart's new height of 135; the creation order of the two UniqueObjects decides
		// which sorts first.
		cms.updateSortValue(flanders, 0, new UniqueObject<Integer>(135));
		cms.updateSortValue(flanders, 1, new UniqueObject<Integer>(100));
		
		
		for (MultiSorter<String,String>.IRecord r: cms.boysByWeightInc.get())
			System.out.println("  "+cms.stringRecord(r));
		System.out.println();
		for (MultiSorter<String,String>.IRecord r: cms.girlsByHeightDec.get())
			System.out.println("  "+cms.stringRecord(r));
		System.out.println();
		for (MultiSorter<String,String>.IRecord r: cms.allByHeightDec.get())
			System.out.println("  "+cms.stringRecord(r));
		System.out.println();
	}
}
