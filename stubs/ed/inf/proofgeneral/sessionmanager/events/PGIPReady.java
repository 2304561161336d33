/*
 * Stand-in for Proof General's PGIPReady event (Proof General cannot run here): the prover is ready for the next command.
 */
package ed.inf.proofgeneral.sessionmanager.events;

public class PGIPReady extends PGIPIncoming {
	public PGIPReady(String text) {
		super(text);
	}
}
