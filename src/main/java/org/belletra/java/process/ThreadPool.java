package org.belletra.java.process;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Keeps idle threads to run tasks on, so a task does not pay for starting a thread. Threads are
 * daemons, so an open pool never keeps the program alive.
 */
public class ThreadPool {

    String name;
    public ThreadPool(String name) { this.name = name; }

    static ThreadPool shared = null;
    /** the shared pool; still usable after closeAll */
    public static synchronized ThreadPool get() {
        if (shared==null) shared = new ThreadPool("shared-thread-pool");
        return shared;
    }

    /** idle threads, most recently used first */
    final LinkedList<PooledThread> idle = new LinkedList<PooledThread>();
    final Set<PooledThread> all = new HashSet<PooledThread>();
    int threadsMade = 0;

    /** returns an idle thread, or a new one, reserved for the caller until a task given to it ends */
    public synchronized PooledThread popAvailableThread() {
        PooledThread t = idle.poll();
        if (t!=null) return t;
        t = new PooledThread(name+"-"+(++threadsMade));
        all.add(t);
        t.setDaemon(true);
        t.start();
        return t;
    }

    public PooledThread run(Runnable task) {
        PooledThread t = popAvailableThread();
        t.start(task);
        return t;
    }

    /** runs the task with the thread named as given while it runs */
    public PooledThread runNamed(Runnable task, String taskName) {
        PooledThread t = popAvailableThread();
        t.setName(taskName);
        t.start(task);
        return t;
    }

    /** threads reserved or running a task */
    public synchronized int getActiveThreadCount() { return all.size() - idle.size(); }
    public synchronized int getThreadCount() { return all.size(); }

    /**
     * Ends the pool's threads: idle ones at once, busy ones when their task ends. Does not wait,
     * so a task may call it; later calls to the pool make new threads.
     */
    public void closeAll() {
        List<PooledThread> threads;
        synchronized (this) {
            threads = new ArrayList<PooledThread>(all);
            all.clear();
            idle.clear();
        }
        for (PooledThread t: threads) t.close();
    }

    /** false if the thread is no longer the pool's and should end */
    synchronized boolean returnToIdle(PooledThread t) {
        if (!all.contains(t)) return false;
        idle.addFirst(t);
        return true;
    }

    public String toString() {
        return name+" ("+getActiveThreadCount()+"/"+getThreadCount()+" threads)";
    }

    /** a pool thread: runs each task handed to it by start(Runnable), then waits for the next */
    public class PooledThread extends Thread {
        final String baseName;
        Runnable task = null;
        boolean closing = false;
        volatile boolean interruptible = false;

        PooledThread(String name) { super(name); baseName = name; }

        /** hands the task to this thread, which runs it; returns at once */
        public synchronized void start(Runnable task) {
            if (this.task!=null)
                throw new IllegalStateException(getName()+" is already running "+this.task);
            this.task = task;
            notifyAll();
        }

        /** lets interrupt() reach the current (or next) task; cleared when the task ends */
        public void allowThisTaskToBeInterrupted() { interruptible = true; }

        /**
         * ignored unless the task allowed it; holds the thread's lock, as the end-of-task cleanup
         * does, so an interrupt meant for a task that is ending cannot reach the next one
         */
        public synchronized void interrupt() {
            if (interruptible) super.interrupt();
        }

        synchronized void close() {
            closing = true;
            notifyAll();
        }

        public void run() {
            while (true) {
                Runnable r;
                synchronized (this) {
                    while (task==null && !closing) {
                        try { wait(); } catch (InterruptedException e) { }
                    }
                    if (task==null) return;
                    r = task;
                }
                try {
                    r.run();
                } catch (Throwable e) {
                    System.err.println(getName()+" task "+r+" failed: "+e);
                    e.printStackTrace();
                } finally {
                    synchronized (this) {
                        interruptible = false;
                        Thread.interrupted();
                        task = null;
                        setName(baseName);
                    }
                }
                if (closing || !returnToIdle(this)) return;
            }
        }
    }
}
