package org.belletra.featwizpg.eclipse.editors;

import org.eclipse.swt.graphics.RGB;

/** colours of the XML scanner's tokens */
public interface IXMLColorConstants {
	RGB STRING = new RGB(0, 128, 0);
}
