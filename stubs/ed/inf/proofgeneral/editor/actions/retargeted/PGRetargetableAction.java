/*
 * Stand-in for Proof General's retargetable action (Proof General cannot run here): a JFace
 * action on a proof script that is busy while its work runs.
 */
package ed.inf.proofgeneral.editor.actions.retargeted;

import org.eclipse.jface.action.Action;

import ed.inf.proofgeneral.document.ProofScriptDocument;

public class PGRetargetableAction extends Action {

	protected final ProofScriptDocument script;
	private volatile boolean busy = false;

	public PGRetargetableAction(ProofScriptDocument script) {
		this.script = script;
	}

	public boolean isBusy() {
		return busy;
	}

	protected void setBusy() {
		busy = true;
	}

	public void clearBusy() {
		busy = false;
	}
}
