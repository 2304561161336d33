/*
 * Stand-in for Proof General's CommandProcessed event (Proof General cannot run here): the command has been processed, successfully or not.
 */
package ed.inf.proofgeneral.sessionmanager.events;

public class CommandProcessed extends PGIPEvent {
	public CommandProcessed(String text) {
		super(text);
	}
}
