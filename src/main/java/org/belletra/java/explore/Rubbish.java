package org.belletra.java.explore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Rubbish {

	/** the next natural to check */
	AtomicInteger currentI = new AtomicInteger(1);
	
	List<Integer> primes = new ArrayList<Integer>();

	/** keeps track of who is checking for factors of which naturals */
	HashSet<Integer> active = new HashSet<Integer>();
	/** counts how many threads are waiting for non-active naturals to become active */
	int numWaiting = 0;
	
	public class PrimeFinder implements Runnable {

		int numAdded = 0;
		public void run() {
		}
		
	}
	
	/**
	 * Prints one error line for every divisor found, not just the first.
	 */
	public void checkPrime(int i) {
		// re-check whether it's prime, to be sure
		for (int j = 2; j*j <= i; j++)
			if (i % j == 0) {
				System.out.println("ERROR: though "+i+" was prime (div by "+j+")");
			}
	}

	
	Map<Thread,Object> threads = new ConcurrentHashMap<Thread,Object>();
	
	int MAX = 100;
	/**
	 * Returns true at i == MAX, so MAX itself is never tested.
	 */
	public boolean checkDone(int i) {
		if (i>=MAX) return true;
		return false;
	}

	/**
	 * Waits until every worker has removed itself from threads. The size is rechecked in a loop,
	 * so a wake-up before the map is empty just waits again.
	 */
	public long run(int numThreads, int max) throws InterruptedException {
		MAX = max;
		
		long startTime = System.nanoTime();
		for (int i = 1; i<=numThreads; i++) {
			Thread t = new Thread(new PrimeFinder(), "prime-finder-thread-"+i);
			threads.put(t, i);
			t.start();
		}
		synchronized (threads) {
            while (threads.size()>0) threads.wait();
		}
	
		return System.nanoTime() - startTime;
	}
	
}
