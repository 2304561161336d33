/*
 * Stand-in for Proof General's "next command" action (Proof General cannot run here): sends the
 * next command of the active script (its next non-blank line) to the prover in the background,
 * moves the processed offset past it if it succeeds, calls done, and then passes the prover's
 * messages to the session's listeners.
 */
package ed.inf.proofgeneral.editor.actions.retargeted;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;

import ed.inf.proofgeneral.document.ProofScriptDocument;
import ed.inf.proofgeneral.sessionmanager.SessionManager;
import ed.inf.proofgeneral.sessionmanager.events.PGIPError;
import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;

public class NextCommandAction extends PGRetargetableAction {

	final SessionManager sm;
	private IStatus lastJobResult = null;

	/** editor is the script's editor, which this stand-in does not need */
	public NextCommandAction(Object editor, SessionManager sm) {
		super(sm.getActiveScript());
		this.sm = sm;
	}

	public void run() {
		setBusy();
		new Thread(() -> {
			// one command at a time, and its messages passed on before the next command's
			synchronized (sm) {
				List<PGIPEvent> events = new ArrayList<PGIPEvent>();
				try {
					lastJobResult = processNextCommand(events);
				} catch (Exception e) {
					lastJobResult = new Status(IStatus.ERROR, "stand-in", e.toString(), e);
				}
				done(null);
				// a prover's new goals come a moment after the command is done, as with a real prover,
				// so the caller waiting on done has finished with the command before they arrive
				try { Thread.sleep(30); } catch (InterruptedException e) { }
				sm.fire(events);
			}
		}, "next-command").start();
	}

	IStatus processNextCommand(List<PGIPEvent> events) {
		ProofScriptDocument doc = script;
		String text = doc.get();
		int start = doc.getProcessedOffset() + 1;
		while (start < text.length() && Character.isWhitespace(text.charAt(start)))
			start++;
		if (start >= text.length()) return new Status(IStatus.CANCEL, "stand-in", "no command left to process");
		int end = text.indexOf('\n', start);
		if (end < 0) end = text.length();
		String command = text.substring(start, end).trim();
		doc.setLockOffset(end - 1);
		events.addAll(sm.getProver().send(command));
		boolean ok = events.stream().noneMatch(e -> e instanceof PGIPError);
		if (ok) doc.setProcessedOffset(end - 1);
		else doc.removeQueueRegion();
		return ok ? Status.OK_STATUS : new Status(IStatus.ERROR, "stand-in", "command failed: " + command);
	}

	/** called when the command has been processed */
	public void done(IJobChangeEvent event) {
		clearBusy();
	}

	public IStatus getLastJobResult() {
		return lastJobResult;
	}
}
