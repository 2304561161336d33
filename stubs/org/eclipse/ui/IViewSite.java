/*
 * Stand-in for the Eclipse workbench's view site (the workbench cannot start outside Eclipse's
 * OSGi runtime): what a view asks of the place the host puts it in.
 */
package org.eclipse.ui;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelectionProvider;

public interface IViewSite {

	IActionBars getActionBars();

	/** lets the host add its own items to a view's context menu */
	void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider);
}
