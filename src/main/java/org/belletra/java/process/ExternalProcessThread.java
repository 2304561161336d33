package org.belletra.java.process;

/**
 * thread class for (ongoing) external processing steps.
 */
public abstract class ExternalProcessThread extends Thread {
    
    /** whether process is done or not. called by some threads, eg a manager thread
     * waiting on external processes to finish before complete  */
    public boolean done() {
        // Not alive counts as done, so a thread that was never started is already done.
        return !this.isAlive();
    }
    

    
}
