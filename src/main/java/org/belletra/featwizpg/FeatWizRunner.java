package org.belletra.featwizpg;

import org.belletra.java.process.PooledRunnable;

import java.util.Iterator;

import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.NetworkWeightListExecutor;
import org.belletra.feasch.weightlist.SchemaWithWeight;
import org.belletra.isabelle.feasch.IsabelleContext;
import org.belletra.isabelle.feasch.IsabelleDomain;

/** runs a given FWPG domain */

public class FeatWizRunner {

    public FeatWizRunner(IsabelleDomain domain) {
        this.domain = domain;
    }

    protected IsabelleDomain domain;
    public IsabelleDomain getDomain() { return domain; }

    protected IsabelleContext context = null;
    public IsabelleContext getContext() { return context; }
    
    NetworkWeightListExecutor executor = null;
    public NetworkWeightListExecutor getExecutor() { return executor; }

    /**
     * True from the claim in run until its finally block.
     */
    public boolean isBusy() {        
        if (currentThread!=null) return true;
        return false;
    }
    
    protected Thread currentThread = null;
    /** the pooled runnable doing a forked run; interrupt() reaches its thread rather than the caller's */
    PooledRunnable worker = null;
    boolean interrupted = false;
    Exception hadError = null;
    
    /** runs, optionally in a new thread; 
     * outcome can be viewed with the get methods
     * */
    public void run(boolean forkNewThread) {
        // Quick reject without the lock; the check repeats inside so two callers cannot both claim
        // the runner.
        if (currentThread!=null) 
            throw new RuntimeException("FeatWizRunner invoked while already running!");
        synchronized (this) {
            if (currentThread!=null) 
                throw new RuntimeException("FeatWizRunner invoked while already running!");
            context = null;
            currentThread = Thread.currentThread();
            interrupted = false;
            // Each run starts with no recorded error, so getError reflects only the latest run.
            hadError = null;
        }
        PooledRunnable r = new PooledRunnable() {
            @Override
            public void run() {                
                try {
                    onRunStart();
                    runSingly();
                    onRunSuccessful();
                } catch (Exception e) {
                    if (interrupted) { 
                        onInterrupt(); 
                    } else {
                        onError(e); 
                    }
                } finally {
                    // Cleared before onRunEnd, so the runner reads as idle and can run again even
                    // if onRunEnd throws.
                    currentThread = null; 
                    worker = null;
                    clearCurrentThread();
                    interrupted = false;
                    onRunEnd();
                }
            }
        };
        // Without forking, the whole run, including any exception from onRunEnd, happens on the
        // caller's thread.
        if (forkNewThread) {
            worker = r;
            r.start();
        } else
            r.run();
    }
    
    public void interrupt() {
        try {
            // Does nothing when idle; failures to interrupt are ignored.
            if (currentThread!=null) {
                interrupted = true;
                PooledRunnable w = worker;
                if (w!=null) w.interrupt(); else currentThread.interrupt();
            }
        } catch (Exception e) {}        
    }
    
    /** runs synchronously without any handling of thread/runners/exceptions */
    public void runSingly() throws InterruptedException {
        // A fresh context is made per run. The executor is built once, then switched to each new
        // context.
        context = new IsabelleContext(domain);
        onContextCreated();
        if (executor == null)
            executor = new NetworkWeightListExecutor(context);
        else
            executor.switchContext(context);
        // The domain's default tool is cued with a null parameter before the executor runs.
        domain.getDefaultTool().cue(executor, null);
        // The executor suspends itself once nothing above its threshold is left, so it is run on
        // its pooled thread until quiet rather than inline.
        try {
            executor.start();
            executor.waitForQuiet();
        } finally {
            // also on an interrupt, so the executor's own thread stops too
            executor.release();
        }
    }
    
    public void onRunStart() {}
    public void onContextCreated() {}
    public void onRunSuccessful() {}
    public void onInterrupt() {}
    /**
     * Only records the error; onRunEnd rethrows it, so an override that skips this call hides the
     * failure.
     */
    public void onError(Exception e) { 
        hadError = e; 
    }
    public Exception getError() { return hadError; }
    public void onRunEnd() { 
        if (hadError!=null)
            throw new RuntimeException("the FeatWizRunner run failed; see cause for details", hadError);
    }

    
    /** 
     * <p> TODO return if the execution thread is running / if a currently selected feature is active in ListExecutor
     * for determining whether to enable button on wizard,
     * also whether to enable listeners determining tooltips or uncertainties
     * <p>
     * TODO add listener for changes to this, as with other query methods
     */
    public boolean isActive() {
        return false;
    }
    
    // TODO add rings activated, features activated, which are determinate/uncertain/have errors, etc 
    // as with the above, enable the query methods, and listeners to update the display
    
    public Iterator<SchemaWithWeight<ISchema>> getSchemaWithWeightIterator() {
        return null;
    }
    
    public Iterator<IFeature> getFeaturesIterator() {
        return null;
    }
    
}
