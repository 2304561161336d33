/*
 * Shows a one-column list of strings in an SWT table through a JFace TableViewer. Each entry is
 * rendered through FeatWizMainView.getUnicodeOutput. createPartControl must run before add,
 * because add writes straight to the viewer.
 */
package org.belletra.featwizpg.mainview;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.belletra.featwizpg.FeatWizMainView;

public class FeatureList {
	
	Table ft = null;
	TableViewer ftv = null;
	/**
	 * Mirrors the strings handed to the viewer, so clear can pass them back to the viewer for
	 * removal.
	 */
	LinkedList<String> elts = new LinkedList<String>();
	
	public void clear() {
		try {
			if (ftv!=null) ftv.remove(elts.toArray());
			elts.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ft!=null) ft.clearAll();
	}
	
	public void add(String s) {
		elts.add(s);
		ftv.add(s);
	}
	
	public void createPartControl(Composite c) {
		
		Table ft = new Table(c, SWT.NONE);
		ft.setLayoutData(new GridData(GridData.FILL_BOTH));

		ftv= new TableViewer(ft);		
		// No content provider is set, so rows come only from add; each label is the element's
		// toString converted by getUnicodeOutput.
		ftv.setLabelProvider(new ILabelProvider() {
			public Image getImage(Object element) { return null; }
			public String getText(Object element) {
				String s = element.toString();
				return FeatWizMainView.getUnicodeOutput(s);
			}
			public void addListener(ILabelProviderListener listener) { }
			public void dispose() { }
			public boolean isLabelProperty(Object element, String property) { return false; }
			public void removeListener(ILabelProviderListener listener) {  }				
		});
		
		
	}	
}
