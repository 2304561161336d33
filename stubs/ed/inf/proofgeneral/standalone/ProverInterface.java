/*
 * Stand-in for Proof General's standalone prover interface (Proof General cannot run here): sends a
 * command to the session's prover and returns its messages to the caller alone.
 */
package ed.inf.proofgeneral.standalone;

import ed.inf.proofgeneral.sessionmanager.SessionManager;

public class ProverInterface {

	public SessionManager sm;

	public ProverInterface(SessionManager sm) {
		init(sm);
	}

	public void init(SessionManager sm) {
		this.sm = sm;
	}

	public ProverCommandResponse sendCommand(String command, boolean quiet) throws InterruptedException {
		if (Thread.interrupted()) throw new InterruptedException();
		return new ProverCommandResponse(sm.getProver().send(command));
	}
}
