/*
 * Stand-in for Proof General's Eclipse plug-in (Proof General cannot run here): it knows the one
 * prover session the host has started.
 */
package ed.inf.proofgeneral;

import ed.inf.proofgeneral.sessionmanager.SessionManager;

public class ProofGeneralPlugin {

	private static SessionManager sessionManager;

	/** the session the host started, or null */
	public static SessionManager getSomeSessionManager() {
		return sessionManager;
	}

	public static void setSomeSessionManager(SessionManager sm) {
		sessionManager = sm;
	}
}
