/*
 * Treats space, tab, line feed and carriage return as whitespace for a JFace rule scanner.
 */
package org.belletra.featwizpg.eclipse.editors;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

public class XMLWhitespaceDetector implements IWhitespaceDetector {

	public boolean isWhitespace(char c) {
		return c==' ' || c=='\t' || c=='\n' || c=='\r';
	}
}
