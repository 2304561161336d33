/*
 * Stand-in for the Eclipse workbench's shared images (the workbench cannot start outside Eclipse's
 * OSGi runtime).
 */
package org.eclipse.ui;

import org.eclipse.jface.resource.ImageDescriptor;

public interface ISharedImages {

	String IMG_TOOL_PASTE = "IMG_TOOL_PASTE";

	ImageDescriptor getImageDescriptor(String symbolicName);
}
