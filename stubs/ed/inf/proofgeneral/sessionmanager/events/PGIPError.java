/*
 * Stand-in for Proof General's PGIPError event (Proof General cannot run here): an error from the prover.
 */
package ed.inf.proofgeneral.sessionmanager.events;

public class PGIPError extends PGIPIncoming {
	public PGIPError(String text) {
		super(text);
	}
}
