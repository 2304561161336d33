package org.belletra.isabelle.feasch;

import ed.inf.proofgeneral.standalone.ProverCommandResponse;
import ed.inf.proofgeneral.standalone.ProverInterface;

import org.belletra.feasch.basic.BasicContext;

/**
 * context for Isabelle detectors:
 * remembers the features context if there is one 
 * (defaults to current Isar state, or could be some other state)
 * 
 * @see #createMLFromCurrentIsar()
 */
public class IsabelleContext extends BasicContext {

	ProverInterface prover = null;

	public static class ContextError extends RuntimeException {
		private static final long serialVersionUID = -5903346134124600446L;
        public ContextError(String message) { super(message); }
        public ContextError(String message, Throwable cause) { super(message, cause); }
        public ContextError(Throwable cause) { super(cause); }
	}

	/** create a IsabelleContext for executing detectors on the current Isar state */
	public IsabelleContext(IsabelleDomain domain) {
		// The problem state starts null; createMLFromCurrentIsar fills it in or throws
		// ContextError, so a constructed context always has a state.
		super(null, domain);
		createMLFromCurrentIsar();
	}

	/** create a IsabelleContext for executing detectors on the given term */
	public IsabelleContext(IsabelleDomain domain, IsabelleProblemState problem) {
		super(problem, domain);
		createMLFromString(problem.get().toString());
	}

    public IsabelleDomain getIsabelleDomain() { 
    	return (IsabelleDomain) super.getDomain();
    }
    
    /**
     * information on the underlying goal or state 
     * (for this context, the term representing the state)
     */
    @Override
	public IsabelleProblemState getProblemState() { 
    	return (IsabelleProblemState) super.getProblemState(); 
    }

	/**
	 * would convert an input term to FeaturesContext.context for use in feature detection;
	 * not implemented yet, always throws a ContextError
	 **/
	public boolean createMLFromString(String goalTermText) {
		throw new ContextError("not implemented yet");
	}

	/**
	 *  converts the current goal and state to FeaturesContext.context for use in
	 *  feature detection; sets the ML var featuresContext
	 */
	public void createMLFromCurrentIsar() {
		try {
			// Binds the features context to the ML name from getFeaturesContextML, which later
			// detector commands refer to, and returns the goal text through LabelledIOJava as a
			// Java response.
			ProverCommandResponse pcr = 
				getIsabelleDomain().getProver().sendCommand("ML {* "+
						"val "+getFeaturesContextML()+" = FeaturesContext.create_from_current_isar (); "+
						"val it = " + 
								"FeaturesContext.get_goal "+getFeaturesContextML()+" |> "+
								"FSIsaTools.string_of_term "+
								"|> LabelledIOJava.output; "+
					"*}", false);
			String[] resps = IsabelleFeatureHelpers.getJavaResponses(pcr);
			if (resps.length==0) {
				throw new RuntimeException("no response to command to create features context"); 
			}
			// Only the first response is used. The warning is skipped when that response already
			// carries an ERROR, since extra output is then expected.
			if (resps.length>1 && resps[0].indexOf("ERROR")==-1)
				System.err.println("WARNING: multiple output from ML create FeaturesContext command (probably got an error); ignoring subsequent");
			String error = IsabelleFeatureHelpers.getField("ERROR", resps[0]);
			if (error!=null)
				throw new ContextError(error); 
			problem = new IsabelleProblemState(resps[0]);
		} catch (Exception e) {
			// A ContextError thrown above is also caught here. An "Empty raised" anywhere in the
			// message is read as no subgoals and gives NO_SUBGOALS instead of failing.
			if (e.toString().indexOf("Empty raised")>=0) {
				problem = IsabelleProblemState.NO_SUBGOALS;
				return;
			}
			throw new ContextError("cannot create context: "+e.getMessage(), e);
		}
	}
	
	/**
	 * sends a command to Isabelle and gets output stored by LabelledIOJava
	 */
	public String[] getCommandResponse(String command) {
		// Failures while sending never propagate: they come back as a single ERROR-field response,
		// so callers parse success and failure the same way.
		try {
			ProverCommandResponse pcr = 
				getIsabelleDomain().getProver().sendCommand(command, false);
			return IsabelleFeatureHelpers.getJavaResponses(pcr);
		} catch (InterruptedException e) {
			return new String[] { IsabelleFeatureHelpers.makeField(IsabelleFeatureHelpers.ERROR_FIELD, 
				"command was interrupted: "+e.getMessage()) };
		} catch (Exception e) {
			return new String[] { IsabelleFeatureHelpers.makeField(IsabelleFeatureHelpers.ERROR_FIELD, 
				"exception sending command: "+e.getMessage()) };
		}
	}
	
	/**
	 * non-null expression for referring to a features context in Isabelle,
	 * set by, for example, createMLFromCurrentIsar()
	 */
	public String getFeaturesContextML() { return "fc"; }

	/** not (currently) used */
	public void dispose() {
		// no cleanup required
	}	

}
