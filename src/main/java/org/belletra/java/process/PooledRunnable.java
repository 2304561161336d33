package org.belletra.java.process;

/**
 * wrapper makes it easier to handle multiple requests for the
 * same runnable
 */
public abstract class PooledRunnable implements Runnable {
    String name;
    /**
     * Set by start() and cleared only through clearCurrentThread().
     */
    ThreadPool.PooledThread currentThread;
    
    public PooledRunnable(String name) { this.name = name; }
    public PooledRunnable() { }
    
    /**
     * Falls back to the running thread's name, then to a fixed default.
     */
    public String getName() {
        if (name!=null) return name;
        if (currentThread!=null) return currentThread.getName();
        return "Unnamed-Pooled-Runnable";
    }
    public void setName(String name) { this.name = name; }
    
    public abstract void run();
    
    public void clearCurrentThread() {
        currentThread = null;
    }
    
    public void start() {
        // Each start() asks the shared pool for a thread, named after the current getName(). The
        // thread is recorded before the task starts, so a short task's clearCurrentThread is not
        // overwritten afterwards (which would let interrupt() reach the thread's next task).
        currentThread = ThreadPool.get().popAvailableThread();
        currentThread.setName(getName());
        currentThread.start(this);
    }
    public void interrupt() {
        if (currentThread!=null) {
            // The permission call comes before the interrupt itself.
            currentThread.allowThisTaskToBeInterrupted();
            currentThread.interrupt();
        }
            
    }
}
