/*
 * Stand-in for the Eclipse workbench's ViewPart (the workbench cannot start outside Eclipse's OSGi
 * runtime): a view that the host gives a site with init, then builds with createPartControl.
 */
package org.eclipse.ui.part;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IViewSite;

public abstract class ViewPart {

	private IViewSite site;

	public void init(IViewSite site) {
		this.site = site;
	}

	public IViewSite getSite() {
		return site;
	}

	public IViewSite getViewSite() {
		return site;
	}

	public abstract void createPartControl(Composite parent);

	public abstract void setFocus();

	public void dispose() {
	}
}
