/*
 * Stand-in for the Eclipse workbench's PlatformUI (the workbench cannot start outside Eclipse's
 * OSGi runtime): its shared images are blank placeholders.
 */
package org.eclipse.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

public class PlatformUI {

	static final IWorkbench workbench = () -> name -> ImageDescriptor.createFromImageDataProvider(
		zoom -> new ImageData(16, 16, 1, new PaletteData(new RGB[] { new RGB(255, 255, 255) })));

	public static IWorkbench getWorkbench() {
		return workbench;
	}
}
