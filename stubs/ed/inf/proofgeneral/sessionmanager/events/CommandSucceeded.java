/*
 * Stand-in for Proof General's CommandSucceeded event (Proof General cannot run here): the command succeeded.
 */
package ed.inf.proofgeneral.sessionmanager.events;

public class CommandSucceeded extends PGIPEvent {
	public CommandSucceeded(String text) {
		super(text);
	}
}
