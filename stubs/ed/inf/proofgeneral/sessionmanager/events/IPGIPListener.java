/*
 * Stand-in for Proof General's PGIP listener (Proof General cannot run here).
 */
package ed.inf.proofgeneral.sessionmanager.events;

public interface IPGIPListener {
	void pgipEvent(PGIPEvent event);
}
