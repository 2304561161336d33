/*
 * Lists proof methods in a three-column JFace table (name, command, weight) that the user can sort
 * by clicking a header. Rows are plain strings or ISchemaWeightRecord entries held in elts, and
 * elts is the viewer's input. The add methods update both elts and the viewer, so
 * createPartControl must run first. ListLabelProvider formats cells and picks a status icon, while
 * ListSorter orders records by the column clicked last. getSelection and setSelection reach the
 * viewer through DisplayCallable.
 */
package org.belletra.featwizpg.mainview;

import org.belletra.java.util.MutableObject;
import ed.inf.utils.eclipse.DisplayCallable;

import java.text.NumberFormat;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord;
import org.belletra.featwizpg.FeatWizMainView;
import org.belletra.featwizpg.eclipse.ProofgenPlugin;
import org.belletra.isabelle.feasch.IsabelleFeatureHelpers;

public class MethodList {
	
	public MethodList() { 
		// Weights show between one and four fraction digits: 2 becomes "2.0" and 0.123456 becomes
		// "0.1235".
		weightFormat.setMaximumFractionDigits(4);
		weightFormat.setMinimumFractionDigits(1);
		
		lastSelection = null;
		
		methodSucceedImage = null;
		methodFailImage = null;
        // An icon that fails to load stays null, and the method column then shows no image for
        // that status.
        try {
            methodSucceedImage = new Image(Display.getCurrent(), ProofgenPlugin.getIconFile("bullet-check-small.gif"));
            methodFailImage = new Image(Display.getCurrent(), ProofgenPlugin.getIconFile("bullet-bang-small.gif"));
        }
        catch (Exception e) { 
        	System.err.println("problems loading FeatWizMainView images");
        	e.printStackTrace();
        }
    }
	
	Table ft = null;
	TableViewer ftv = null;
	/**
	 * Backing list for the viewer; the content provider returns all of it on every refresh.
	 */
	ArrayList<Object> elts = new ArrayList<Object>();
	
	public TableViewer getViewer() { return ftv; }
	
	public void clear() {
		try {
			if (ftv!=null) {
				ftv.remove(elts.toArray());
				elts.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void add(String s) {
		elts.add(s);
		ftv.add(s);
	}

	public void add(ISchemaWeightRecord sw) {
		elts.add(sw);
		ftv.add(sw);
	}

	public NumberFormat weightFormat = NumberFormat.getNumberInstance();
	
	public Object lastSelection;  // keep track of last selection; only used on set, not get
	
	public Image methodSucceedImage, methodFailImage;

	public void createPartControl(Composite parent) {

		ftv = new TableViewer(parent);
		ftv.setContentProvider(new ListContentProvider());
		ftv.setInput(elts);
		ftv.setLabelProvider(new ListLabelProvider());
		// Sorting starts on weight, highest first, because ListSorter begins with col 3 and dir 0.
		ftv.setSorter(new ListSorter());
		
		ft = ftv.getTable();
		
		ft.setLayoutData(new GridData(GridData.FILL_BOTH));

		TableColumn tc;
        // MAGIC NUMBERS HERE MUST MATCH THOSE INSIDE SORTER
                
			tc = new TableColumn(ft, SWT.LEFT);
			tc.setText("Method");
			// The numbers passed to doSort are one higher than the label provider's column index:
			// Method is 1, Command 2, Weight 3. Clicking the same header twice reverses the order,
			// and refresh then applies it.
			tc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
		            ((ListSorter)ftv.getSorter()).doSort(1);
		            ftv.refresh();
		        }});
			tc.setWidth(300);			
			
			tc = new TableColumn(ft, SWT.LEFT);
			tc.setText("Command");
			tc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
		            ((ListSorter)ftv.getSorter()).doSort(2);
		            ftv.refresh();
		        }});
			tc.setWidth(100);

			
			tc = new TableColumn(ft, SWT.RIGHT);
			tc.setText("Weight");
			tc.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
		            ((ListSorter)ftv.getSorter()).doSort(3);
		            ftv.refresh();
		        }});
			tc.setWidth(100);
			
		ft.setHeaderVisible(true);
		ft.setLinesVisible(true);
	}
	
	public class ListContentProvider implements IStructuredContentProvider {
		public void dispose() {
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		public Object[] getElements(Object inputElement) {
			return elts.toArray();
		}
	}

	public class ListLabelProvider implements ITableLabelProvider {

		/**
		 * A record fills all three columns, with name and command passed through getUnicodeOutput;
		 * an index past 2 shows "?". A plain string appears only in the first column.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (element==null) return "";
			if (element instanceof ISchemaWeightRecord) {
				if (columnIndex==0) return FeatWizMainView.getUnicodeOutput( ((ISchemaWeightRecord)element).getSchema().getName() );
				if (columnIndex==1) return FeatWizMainView.getUnicodeOutput( IsabelleFeatureHelpers.getSchemaCommandOrType(((ISchemaWeightRecord)element).getSchema()) );
				if (columnIndex==2) return weightFormat.format( ((ISchemaWeightRecord)element).getWeight() ) ;
				return "?";
			}
			if (columnIndex == 0) return element.toString();
			return "";
		}

		public Image getColumnImage(Object element, int columnIndex) {
			if (columnIndex>0) return null;
			if (!(element instanceof ISchemaWeightRecord)) return null;
			// The record's data holds a status Integer: -1 shows the failure icon, 1 shows the
			// success icon, and 0, null or any other value shows no icon.
			Integer status = (Integer) ((ISchemaWeightRecord)element).getData();
			if (status==null) return null;
			switch (status) {
				case -1: return methodFailImage;
				case 0:  return null;
				case 1:  return methodSucceedImage;
				default: return null;
			}
		}

		public void addListener(ILabelProviderListener listener) {
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

	}

	public class ListSorter extends ViewerSorter {
        // MAGIC NUMBERS HERE MUST MATCH THOSE ABOVE
		
		private int col = 3;
		private int dir = 0; // 0 for +, 1 for -
		
        /**
         * Choosing the current column flips dir between 0 and 1; choosing another column switches
         * to it and resets dir to 0.
         */
        public void doSort(int col) {
            if (this.col==col) { 
                dir = 1-dir;
            } else  {
                this.col = col;
                dir = 0;
            }
        }

		public int compare(Viewer viewer, Object e1, Object e2) {
			int res = 0;
			
			ISchemaWeightRecord sw1 = null, sw2 = null;
			// If either element is not a record, the pair compares as equal.
			try {
				sw1 = (ISchemaWeightRecord)e1;
				sw2 = (ISchemaWeightRecord)e2;  
			} catch (Exception e) {
				return 0;
			}
			
			// Columns 1 and 2 compare text with the collator inherited from ViewerSorter; any
			// other value, including the initial 3, compares weights.
			switch (col) {
				case 1: res = collator.compare(sw1.getSchema().getName(), sw2.getSchema().getName()); break;
				case 2: res = collator.compare( IsabelleFeatureHelpers.getSchemaCommandOrType(sw1.getSchema()), 
												IsabelleFeatureHelpers.getSchemaCommandOrType(sw2.getSchema()) ); break;
				// Negated so that dir 0 puts the larger weight first. For weights 0.7 and 0.2,
				// signum(0.5) is 1, which negates to -1, so 0.7 sorts ahead.
				default: res = - (int)Math.signum(sw1.getWeight() - sw2.getWeight());
			}
			
			if (dir==1) return -res;
			return res;
		}
	}

    /** gets first selected */
	public Object getSelection() throws InterruptedException { 
		// The holder carries the result out of the callable. It stays null when nothing is
		// selected, and also when the cast fails, in which case the exception is only printed.
		final MutableObject sel = new MutableObject(null);
		new DisplayCallable() {
		    public Object run() { 
		        ISelection selection = getViewer().getSelection();
    			try {
		            sel.set( ((IStructuredSelection)selection).getFirstElement() );
		        }
		        catch (Exception e) { e.printStackTrace(); }
		        return null;
		 }}.runDisplayWaiting();
        Object obj = sel.get();
        return obj;
	}
	
	public void setSelection(final Object o) {
	    lastSelection = o;
        new DisplayCallable() {
            public Object run() {  
                // When the callable runs, it does nothing if a later setSelection has replaced
                // lastSelection with a different object (compared by reference), so a superseded
                // request is dropped.
                if (lastSelection!=o) return null;
		        try {
		            StructuredSelection sel;
		            // A null argument clears the selection; the true flag makes the viewer reveal
		            // the selected row.
		            if (o!=null) sel = new StructuredSelection(o);
		                else sel = new StructuredSelection();
		            getViewer().setSelection(sel, true);
 		    } catch (Exception e) {
		            e.printStackTrace();
		        }
		        return null;
		    }
	    }.runDisplay();
	}
	
	public void dispose() {
        // Each image is disposed in its own try, so a null icon left by a failed load does not
        // stop the other icon being released.
        try { methodSucceedImage.dispose();  methodSucceedImage=null; } catch (Exception e) { }
        try { methodFailImage.dispose();  methodFailImage=null; } catch (Exception e) { }
	}
}
