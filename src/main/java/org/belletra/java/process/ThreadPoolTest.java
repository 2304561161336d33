/*
 * Compares four ways of launching many trivial tasks: the shared ThreadPool, plain Threads,
 * ThreadPoolCaller and ThreadCaller. Each test times its launch loop, then prints that time,
 * thread counts and used heap. The two pooled tests also close the pool and print a second report
 * after a pause and a garbage collection.
 */
package org.belletra.java.process;

import org.belletra.java.testing.TestWrapper;
import org.belletra.java.util.General;

public class ThreadPoolTest extends TestWrapper {

    static {
        // Runs when the class initializes, before main hands over to TestWrapper.main.
        className = General.getClassName();
    }

    public static void main(String[] args) {
        TestWrapper.main(args);
    }
    
    /**
     * Stores a time but its run() does nothing, so the tests time only dispatch and thread
     * handling.
     */
    public static class WaitRunner implements Runnable {
        int time;
        public WaitRunner(int time) { this.time = time; }
        public void run() {
        }
    }

    /**
     * Callable counterpart of WaitRunner; run ignores params and returns null.
     */
    public static class WaitCaller implements Callable {
        int time;
        public WaitCaller(int time) { this.time = time; }
        public Object run(Object[] params) { 
            return null;
        }
    }
    
    /**
     * Number of tasks each test launches; task i carries time 100+i, which nothing reads.
     */
    static int count = 10000;
    
    public void testPooledThreads() {
        // t1 ends as the time spent submitting tasks, not waiting for them to finish.
        long t1 = System.currentTimeMillis();
        ThreadPool tp = ThreadPool.get();
        for (int i=0; i<count; i++) {
            tp.run( new WaitRunner(100+i) );
        }
        t1 = System.currentTimeMillis()-t1;
        System.out.println(
                General.makeDateString()+" ("+
                General.makeTimeString(t1)+")"+
                ", test done, "+
                tp.getActiveThreadCount()+"/"+tp.getThreadCount()+" threads; "+
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" memory"
            );

        // Closing, waiting 200 ms and collecting garbage lets the second report show counts and
        // memory after shutdown.
        tp.closeAll();
        
        General.sleep(200);
        System.gc();
        
        System.out.println(
                General.makeDateString()+
                " tests cleared, "+
                tp.getActiveThreadCount()+"/"+tp.getThreadCount()+" threads; "+
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" memory"
            );
        System.out.println("\n\n\n\n\n");
    }
    
    public void testNormalThreads() {
        long t1 = System.currentTimeMillis();
        // Threads are started and never joined; the count printed is whatever Thread.activeCount
        // sees after gc.
        Thread current = null;
        for (int i=0; i<count; i++) {
            current = new Thread( new WaitRunner(100+i) );
            current.start();
        }
        t1 = System.currentTimeMillis()-t1;
        System.gc();
        System.out.println(
                General.makeDateString()+" ("+
                General.makeTimeString(t1)+")"+
                ", test done, "+
                Thread.activeCount()+" threads; "+
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" memory"
            );
        System.out.println("\n\n\n\n\n");
    }
    
    public void testPooledThreadCaller() {
        long t1 = System.currentTimeMillis();
        ThreadPool tp = ThreadPool.get();
        ThreadPoolCaller current = null;
        for (int i=0; i<count; i++) {
            current = new ThreadPoolCaller( new WaitCaller(100+i) );
            // Passes an empty parameter array and -1, the same arguments as the ThreadCaller test,
            // so the two differ only in caller class.
            current.call(new Object[0], -1);
        }
        t1 = System.currentTimeMillis()-t1;
        System.out.println(
                General.makeDateString()+" ("+
                General.makeTimeString(t1)+")"+
                ", test done, "+
                tp.getActiveThreadCount()+"/"+tp.getThreadCount()+" threads; "+
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" memory"
            );

        tp.closeAll();
        
        General.sleep(200);
        System.gc();
        
        System.out.println(
                General.makeDateString()+
                " tests cleared, "+
                tp.getActiveThreadCount()+"/"+tp.getThreadCount()+" threads; "+
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" memory"
            );
        System.out.println("\n\n\n\n\n");
    }
    
    public void testNormalThreadCaller() {
        long t1 = System.currentTimeMillis();
        ThreadCaller current = null;
        for (int i=0; i<count; i++) {
            // No pool to close here, so only one report is printed.
            current = new ThreadCaller( new WaitCaller(100+i) );
            current.call(new Object[0], -1);
        }
        t1 = System.currentTimeMillis()-t1;
        System.gc();
        System.out.println(
                General.makeDateString()+" ("+
                General.makeTimeString(t1)+")"+
                ", test done, "+
                Thread.activeCount()+" threads; "+
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())+" memory"
            );
        System.out.println("\n\n\n\n\n");
    }
    
}
