/*
 * Stand-in for Proof General's standalone command response (Proof General cannot run here): the
 * prover's messages for one command.
 */
package ed.inf.proofgeneral.standalone;

import java.util.List;

import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;

public class ProverCommandResponse {

	public final List<PGIPEvent> events;

	public ProverCommandResponse(List<PGIPEvent> events) {
		this.events = events;
	}
}
