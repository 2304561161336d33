/*
 * Stand-in for Proof General's session manager (Proof General cannot run here): one proof script
 * and the prover it is sent to; the prover's messages go to every registered listener.
 */
package ed.inf.proofgeneral.sessionmanager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ed.inf.proofgeneral.document.ProofScriptDocument;
import ed.inf.proofgeneral.sessionmanager.events.IPGIPListener;
import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;

public class SessionManager {

	/** what the session runs: answers each command with the prover's messages */
	public interface Prover {
		List<PGIPEvent> send(String command);

		Symbols getSymbols();
	}

	/** the prover's symbol table: writes Isabelle's ASCII logical symbols as Unicode */
	public static class Symbols {
		static final String[][] UNICODE = { { "==>", "\u27F9" }, { "-->", "\u27F6" }, { "<->", "\u27F7" },
			{ "&", "\u2227" }, { "|", "\u2228" }, { "~", "\u00AC" }, { "ALL ", "\u2200" }, { "EX ", "\u2203" } };

		public String useUnicodeForOutput(String text, boolean htmlEscape) {
			for (String[] s : UNICODE)
				text = text.replace(s[0], s[1]);
			return htmlEscape ? text.replace("<", "&lt;").replace(">", "&gt;") : text;
		}
	}

	static final List<IPGIPListener> listeners = new CopyOnWriteArrayList<IPGIPListener>();

	public static void addAllSessionManagerListener(IPGIPListener l) {
		listeners.add(l);
	}

	public static void removeAllSessionManagerListener(IPGIPListener l, boolean quietly) {
		listeners.remove(l);
	}

	final ProofScriptDocument script;
	final Prover prover;

	public SessionManager(ProofScriptDocument script, Prover prover) {
		this.script = script;
		this.prover = prover;
	}

	public ProofScriptDocument getActiveScript() {
		return script;
	}

	public Prover getProver() {
		return prover;
	}

	/** passes the prover's messages to the listeners, in order */
	public void fire(List<PGIPEvent> events) {
		for (PGIPEvent e : events)
			for (IPGIPListener l : listeners)
				l.pgipEvent(e);
	}
}
