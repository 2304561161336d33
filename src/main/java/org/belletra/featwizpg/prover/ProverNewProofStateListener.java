/*
 * Watches prover events to decide when a command has produced a new proof state, and then calls
 * the subclass's onNewState. Incoming messages update currentGoalsRecord and a count, and a
 * success event sets a flag. Each CommandProcessed event then decides whether to fire.
 * Registration with SessionManager is tracked per concrete class in knownListeners, which the
 * start and stop methods keep in step.
 */
package org.belletra.featwizpg.prover;

import ed.inf.proofgeneral.sessionmanager.SessionManager;
import ed.inf.proofgeneral.sessionmanager.events.CommandProcessed;
import ed.inf.proofgeneral.sessionmanager.events.CommandSucceeded;
import ed.inf.proofgeneral.sessionmanager.events.IPGIPListener;
import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;
import ed.inf.proofgeneral.sessionmanager.events.PGIPIncoming;
import ed.inf.proofgeneral.sessionmanager.events.PGIPReady;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.belletra.isabelle.feasch.IsabelleFeatureHelpers;
import org.belletra.maths.structs.GoalsRecord;

/** Detects new proof states from the prover and calls {@link #onNewState()}. */
public abstract class ProverNewProofStateListener implements IPGIPListener {
    
    /**
     * Holds one set of started listeners per concrete subclass, shared by all instances of that
     * subclass. A concurrent map, since startListeningIfNecessary first reads it without the lock.
     */
    public static Map<Class<?>,Set<ProverNewProofStateListener>> knownListeners = new ConcurrentHashMap<Class<?>,Set<ProverNewProofStateListener>>();
    
    /**
     * Registers only when no instance of the same concrete class is registered yet. The check is
     * repeated under the lock so that two concurrent callers cannot both register.
     */
    public void startListeningIfNecessary() {
        Set<ProverNewProofStateListener> pl = knownListeners.get(getClass());
        if (pl!=null && !pl.isEmpty()) return;
        synchronized (knownListeners) {
	        pl = knownListeners.get(getClass());
	        if (pl!=null && !pl.isEmpty()) return;
	        SessionManager.addAllSessionManagerListener(this);
	        if (pl==null) {
	            pl = new LinkedHashSet<ProverNewProofStateListener>();
	            knownListeners.put(getClass(), pl);
	        }
	        pl.add(this);
        }
    }
    
    /**
     * Registers this instance even if another instance of its class is already listening.
     */
    public void startListeningWithDuplicates() {
        synchronized (knownListeners) {
	        SessionManager.addAllSessionManagerListener(this);
	        Set<ProverNewProofStateListener> pl = knownListeners.get(getClass());
	        if (pl==null) { 
	            pl = new LinkedHashSet<ProverNewProofStateListener>();
	            knownListeners.put(getClass(), pl);
	        }
	        pl.add(this);
	    }
    }
    
    /**
     * Must follow a start call for this class, because the set is used without a null check. An
     * emptied set is removed, so a later startListeningIfNecessary registers again.
     */
    public void stopListening() { 
        synchronized (knownListeners) {
	        SessionManager.removeAllSessionManagerListener(this, true);
	        Set<ProverNewProofStateListener> pl = knownListeners.get(getClass());
	        pl.remove(this);
	        if (pl.isEmpty())
	            knownListeners.remove(getClass());
        }
    }
    
    GoalsRecord previousGoalsRecord = null;
    GoalsRecord currentGoalsRecord = null;
    int incomingCount = 0;
    boolean succeeded = false;
    
    public void reset() {
        // Keeps the last record as previous, so the next command fires only if its record differs.
        previousGoalsRecord = currentGoalsRecord;
        currentGoalsRecord = null;
        incomingCount = 0;
        succeeded = false;
    }
    
    @Override
    public void pgipEvent(PGIPEvent event) {            
        // PGIPReady counts as incoming but is excluded here. A message without subgoal info is
        // still counted but keeps the old record.
        if (event instanceof PGIPIncoming && !(event instanceof PGIPReady)) {
            GoalsRecord sg = IsabelleFeatureHelpers.getSubgoalInfo(event);
            if (sg!=null) currentGoalsRecord = sg;
            incomingCount++;
            
        } else if (event instanceof CommandSucceeded) {
            succeeded = true;
            
        } else if (event instanceof CommandProcessed) {
            // && binds tighter than ||, so this fires when the record changed by reference, at
            // least one message arrived and a command succeeded. It also fires unconditionally on
            // the first processed event after construction. The count and flag persist until
            // reset.
            if (currentGoalsRecord != previousGoalsRecord && incomingCount>0 && succeeded || startingUp) {
                startingUp = false;                
                onNewState();
                previousGoalsRecord = currentGoalsRecord;
            }
        } 
    }

    public abstract void onNewState();

    boolean startingUp = true;

    public GoalsRecord getGoalsRecord() {
        return currentGoalsRecord;
    }
    
    /**
     * Unlike stopListening, this leaves the knownListeners entry in place.
     */
    public void dispose() {
        // remove the listener
        SessionManager.removeAllSessionManagerListener(this, true);
    }
    
}
