/*
 * Stand-in for the Eclipse workbench (which cannot start outside Eclipse's OSGi runtime).
 */
package org.eclipse.ui;

public interface IWorkbench {

	ISharedImages getSharedImages();
}
