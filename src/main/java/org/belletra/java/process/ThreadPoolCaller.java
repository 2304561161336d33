package org.belletra.java.process;

/**
 * A ThreadCaller that calls on a thread of the shared pool.
 */
public class ThreadPoolCaller extends ThreadCaller {

    public ThreadPoolCaller(Callable callable) { super(callable); }

    protected Thread startThread(Runnable r) {
        ThreadPool.PooledThread t = ThreadPool.get().popAvailableThread();
        t.allowThisTaskToBeInterrupted();
        t.start(r);
        return t;
    }
}
