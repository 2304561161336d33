package org.belletra.java.explore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.belletra.java.process.ServerStatus;
import org.belletra.java.util.General;

/**
 * Prints biggish prime numbers, for demo/testing of threads.
 * <p>
 * 
 * Note that this will print glaringly-wrong answers if not
 * properly threadsafe.
 * <p>
 * 
 * This demo is deliberately useless, just for testing.
 * <p>
 * 
 * We print out things like memory usage so we can see that
 * the Java GC can run efficiently even when 10 threads are 
 * all completely hammering everything they see.
 */
public class ThreadThroughput {

	/** the next natural to check */
	AtomicInteger currentI = new AtomicInteger(1);
	
	List<Integer> primes = new ArrayList<Integer>();
	
	AtomicInteger numPrime = new AtomicInteger(0);

	/** keeps track of who is checking for factors of which naturals */
	HashSet<Integer> active = new HashSet<Integer>();
	/** counts how many threads are waiting for non-active naturals to become active */
	int numWaiting = 0;

	/** the un-scalable alternative, which synchronizes on the counter to work out whether
	 * it is active or not */ 
	public class PrimeFinderThreadsafe implements Runnable {

		int numAdded = 0;
		public void run() {
			int i = -1;
			double iroot = -1;
			while (true) {
				boolean prime = true;
				synchronized (currentI) {
					// Releases the natural checked last time and wakes any threads waiting for it.
					if (i!=-1) {
						active.remove(i);
						if (numWaiting>0) currentI.notifyAll();
					}
					i = currentI.incrementAndGet();
					iroot = Math.sqrt(i);
					// A natural at or below sqrt(i) that is still being checked may be a prime
					// factor of i not yet in primes. So i waits until the first active natural
					// from the iterator is above its root.
					while (true) {
						Iterator<Integer> actives = active.iterator();
						if (!actives.hasNext()) break;
						int lact = actives.next();
						if (lact>iroot) break;
						numWaiting++;
						System.out.println(General.makeDateString()+" "+Thread.currentThread().getName()+"  waiting for "+i+" since "+lact+" is active");
						try {
							currentI.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						System.out.println(General.makeDateString()+" "+Thread.currentThread().getName()+"  done waiting for "+i);
						numWaiting--;
					}
					active.add(i);
				}
				
				if (checkDone(i)) {
					System.out.println(General.makeDateString()+" "+Thread.currentThread().getName()+"  finished; found "+numAdded+" primes");
					break;
				}
				int pi = 0;
				int p;
				while (pi<primes.size()) {
					p = primes.get(pi++);
					if (p>iroot) break;
					if (i%p == 0) { prime = false; break; } 
				}
				if (prime) {
					synchronized (primes) {
						int j;
						// Keeps primes ascending even when threads finish out of order. The trial
						// loop's break at p > iroot depends on this. Example: [2, 3, 7] with i = 5
						// stops at j = 1 and gives [2, 3, 5, 7].
						for (j=primes.size()-1; j>=0; j--) {
							if (primes.get(j)>i)
								continue;
							break;
						}
						primes.add(j+1, i);
						checkPrime(i);
						numAdded++;
					}
				}
			}
			// intentionally removed from threads because it is done
			threads.remove(Thread.currentThread());
			synchronized (threads) {
				threads.notifyAll();
			}
		}
		//need mutex to know that something we are checking for primality has passed
		
	}
	
	/**
	 * The trick to making this scale is to eliminate synchronize modification.  All modification to 
	 * the list of primes must be grouped on one thread, creating the list before the test, and
	 * completing it before referencing it.
	 */
	public class PrimeFinder implements Runnable {

		List<Integer> lprimes = null;
		public PrimeFinder(Collection<Integer> primes) {
			lprimes = new ArrayList<Integer>(primes); 
		}
		
		int numAdded = 0;
		public void run() {
			int i = -1;
			double iroot = -1;
			while (true) {
				i = currentI.incrementAndGet();
				iroot = Math.sqrt(i);
				if (checkDone(i)) {
					System.out.println(General.makeDateString()+" "+Thread.currentThread().getName()+"  finished; found "+numAdded+" primes");
					break;
				}
				boolean prime = true;
				int pi = 0;
				while (pi<lprimes.size()) {
					Integer p = lprimes.get(pi++);
					if (p==null) { Thread.yield(); continue; }
					if (p>iroot) break;
					if (i%p == 0) { prime = false; break; } 
				}
				if (prime) {
					numPrime.incrementAndGet();
					// can't check primes, since we might add them out of order
					numAdded++;
					// primes is null during run(), so parallel workers only count. It is non-null
					// only while seeding, which runs on one thread.
					if (primes!=null)
                        synchronized (primes) {
                            int j;
                            for (j = primes.size() - 1;
                                 j >= 0 && primes.get(j) > i;
                                 j--) {
                            }
                            primes.add(j + 1, i);
                        }
				}
			}
			// intentionally removed from threads because it is done
			threads.remove(Thread.currentThread());
			synchronized (threads) {
				threads.notifyAll();
			}
		}
		
	}

	public void checkPrime(int i) {
		// re-check whether it's prime, to be sure
		for (int j = 2; j*j <= i; j++)
			if (i % j == 0) {
				System.out.println("ERROR: though "+i+" was prime (div by "+j+")");
			}
	}

	
	Map<Thread,Object> threads = new ConcurrentHashMap<Thread,Object>();
	
	long MAX = 100;
	public boolean checkDone(int i) {
		if (i>=MAX) return true;
		return false;
	}

	public long run(int numThreads, List<Integer> primes, long max) throws InterruptedException {
		// Each PrimeFinder copies primes before the field is nulled. Threads start only after
		// that, so they all see null and never touch the shared list.
		MAX = max;
		
		long startTime = System.nanoTime();
		for (int i = 1; i<=numThreads; i++) {
            Thread t = new Thread(new PrimeFinder(primes), "prime-finder-thread-"+i);
			threads.put(t, i);
		}
		this.primes = null;
		for (Thread t: threads.keySet())
			t.start();
		synchronized (threads) {
            while (threads.size()>0) threads.wait();
		}
	
		return System.nanoTime() - startTime;
	}
	
	/**
	 * Runs on the calling thread with lprimes and primes being the same list, so each prime found
	 * is appended and used as a divisor straight away. Seeding tests the naturals below max; the
	 * shared counter is stepped back to max, so the workers carry on from max itself.
	 */
	public void seedPrimes(int max) {
		MAX = max;
        PrimeFinder pf = new PrimeFinder(new ArrayList<Integer>());
		pf.lprimes = this.primes;
		pf.run();
		currentI.decrementAndGet();
	}
	
	@SuppressWarnings("deprecation")
	static ServerStatus ss = new ServerStatus();

	public static void doPrinting(int numThreads, long MAX) throws InterruptedException {
        ThreadThroughput tt = new ThreadThroughput();
        // Seeds the primes up to floor(sqrt(MAX)), every trial divisor needed below MAX (for
        // MAX = 10000000, those up to 3162).
        tt.seedPrimes((int) Math.sqrt(MAX) + 1);
        ss.updateAllInfo();
        long time = tt.run(numThreads, tt.primes, MAX);
        ss.updateAllInfo();
        System.out.println("\nCOMPLETED; "+numThreads+" threads found "+tt.numPrime.get()+" primes in "+General.makeTimeStringNano(time));
        ss.printSnapshot();
        tt = null;
        System.gc();
        System.gc();
        ss.updateAllInfo();
        // Integer division then /10.0 gives megabytes with one decimal, e.g. 123456789 bytes ->
        // 1234 -> 123.4.
        System.out.println(General.makeDateString() +"  post-gc mem-jvm-mb:"+(ss.getMemJvmUsed()/100000L/10.0)+"/"+(ss.getMemJvmTotal()/ 100000L/10.0));        
        System.out.println();
	}
	
    public static void main(String[] args) {
    	try {
            // Each doPrinting call builds a fresh instance, so runs with different thread counts
            // do not share state.
            int MAX = 10000000;
            if (args.length>0) MAX = Integer.parseInt(args[0]);
            doPrinting(10, MAX);
            doPrinting(1, MAX);
            doPrinting(2, MAX);
            doPrinting(4, MAX);
            doPrinting(2, MAX);
            doPrinting(1, MAX);
        } catch (Exception e) {
    	  e.printStackTrace();
        }
    }

}
