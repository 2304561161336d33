/*
 * Caches SWT Colors by RGB: getColor creates each on first request and hands back the same object
 * afterwards, and dispose frees all of them at once.
 */
package org.belletra.featwizpg.eclipse.editors;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/** makes each colour once and disposes of them all together */
public class ColorManager {

	protected Map<RGB,Color> colors = new HashMap<RGB,Color>();

	public Color getColor(RGB rgb) {
		Color c = colors.get(rgb);
		if (c==null) {
			c = new Color(Display.getCurrent(), rgb);
			colors.put(rgb, c);
		}
		return c;
	}

	public void dispose() {
		for (Color c: colors.values())
			c.dispose();
		// Emptying the map makes later getColor calls create fresh colours instead of returning
		// disposed ones.
		colors.clear();
	}
}
