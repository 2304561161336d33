/*
 * Stand-in for the Eclipse workbench's IActionBars (the workbench cannot start outside Eclipse's
 * OSGi runtime): the view's pull-down menu and toolbar.
 */
package org.eclipse.ui;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;

public interface IActionBars {

	IMenuManager getMenuManager();

	IToolBarManager getToolBarManager();
}
