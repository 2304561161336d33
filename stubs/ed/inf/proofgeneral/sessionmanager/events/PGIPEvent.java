/*
 * Stand-in for Proof General's PGIP event (Proof General cannot run here): one message from the
 * prover, its content as an XML tree.
 */
package ed.inf.proofgeneral.sessionmanager.events;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class PGIPEvent {

	public Element parseTree;

	/** a message whose tree holds the given text, or none for null */
	public PGIPEvent(String text) {
		if (text != null) {
			parseTree = DocumentHelper.createElement("pgip");
			parseTree.setText(text);
		}
	}

	public String toString() {
		return getClass().getSimpleName() + (parseTree == null ? "" : ": " + parseTree.getStringValue());
	}
}
