package org.belletra.java.process;

import java.util.concurrent.TimeoutException;

/**
 * Calls a Callable on another thread and waits for its result.
 */
public class ThreadCaller {

    /** unchecked carrier for a checked exception */
    public static class RuntimeExceptionWrapper extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public RuntimeExceptionWrapper(Exception e) { super(e); }
    }

    protected Callable callable;
    public ThreadCaller(Callable callable) { this.callable = callable; }

    /** runs the callable on a new thread */
    protected Thread startThread(Runnable r) {
        Thread t = new Thread(r, "ThreadCaller-"+callable);
        t.start();
        return t;
    }

    /**
     * Returns the callable's result, waiting at most timeout ms (-1: no limit). A checked exception
     * or a timeout is thrown as a RuntimeExceptionWrapper, an unchecked one as it is.
     */
    public Object call(final Object[] params, long timeout) {
        final Object[] result = new Object[1];
        final Throwable[] error = new Throwable[1];
        final boolean[] done = new boolean[1];
        Runnable r = new Runnable() {
            public void run() {
                try {
                    result[0] = callable.run(params);
                } catch (Throwable e) {
                    error[0] = e;
                } finally {
                    synchronized (done) {
                        done[0] = true;
                        done.notifyAll();
                    }
                }
            }
        };
        Thread t = startThread(r);
        try {
            synchronized (done) {
                long end = System.currentTimeMillis()+timeout;
                while (!done[0]) {
                    if (timeout<0) done.wait();
                    else if (System.currentTimeMillis()>=end) break;
                    else done.wait(end-System.currentTimeMillis());
                }
                if (!done[0]) {
                    t.interrupt();
                    throw new RuntimeExceptionWrapper(new TimeoutException(callable+" took over "+timeout+"ms"));
                }
            }
        } catch (InterruptedException e) {
            t.interrupt();
            throw new RuntimeExceptionWrapper(e);
        }
        if (error[0] instanceof RuntimeException) throw (RuntimeException)error[0];
        if (error[0] instanceof Error) throw (Error)error[0];
        if (error[0]!=null) throw new RuntimeExceptionWrapper((Exception)error[0]);
        return result[0];
    }
}
