/*
 * Stand-in for Proof General's PGIPIncoming event (Proof General cannot run here): output from the prover.
 */
package ed.inf.proofgeneral.sessionmanager.events;

public class PGIPIncoming extends PGIPEvent {
	public PGIPIncoming(String text) {
		super(text);
	}
}
