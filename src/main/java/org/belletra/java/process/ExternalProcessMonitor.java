package org.belletra.java.process;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** class to wait for several threads to finish; ExternalProcessThreads
 * are checked with done(), other threads with isAlive()
 */
public class ExternalProcessMonitor {

	public static ExternalProcessMonitor create() {
		return new ExternalProcessMonitor();
	}
	
	List<Thread> threads = new ArrayList<Thread>();
	
	public void add(Thread t) { threads.add(t); }
	public void remove(Thread t) { threads.remove(t); }
	
	public void waitForFinish() throws InterruptedException {
		waitForFinish(0);
	}
	
	/** wait for all processes to finish (complete or stalled/interrupted) up until given time 
	 * (time<=0 means wait indefinitely)
	 */
	public void waitForFinish(int time) throws InterruptedException {
		// 0 means no deadline; the loop then runs until every thread is finished.
		long finish = 0;
		if (time>0) finish = System.currentTimeMillis()+time;
		do {
			Thread t = null;
			// Stops at the first unfinished thread; t is reset to null after each finished one, so
			// it is null only when all are finished.
			for (Iterator tit = threads.iterator(); tit.hasNext();) {
				t = (Thread)tit.next();
				if (t instanceof ExternalProcessThread) {
					if (!((ExternalProcessThread)t).done()) break;
				} else if (t.isAlive()) break;
				t = null;
			}
			if (t==null) return;
			// Joins for at most 50 ms so the deadline is rechecked and the list is scanned again.
			t.join(50);
		} while (finish==0 || System.currentTimeMillis()<finish);
	}
	
	public boolean checkIfFinish() {
		for (Iterator tit = threads.iterator(); tit.hasNext();) {
			Thread t = (Thread)tit.next();
			if (t instanceof ExternalProcessThread) {
				if (!((ExternalProcessThread)t).done()) return false;
			} else if (t.isAlive()) return false;
		}
		return true;
	}
}
