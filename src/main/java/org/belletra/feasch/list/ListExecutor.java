/*
 * Each runSingle call removes detectors from the front of the queue, drops those whose identifier
 * has already run, and runs the first new one against the shared context. initFromDomain appends
 * the domain's detectors to the queue. When the queue empties, release is called and null is
 * returned. clear forgets both the queue and the record of runs, so the same detectors may run
 * again.
 */
package org.belletra.feasch.list;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.belletra.feasch.basic.BasicExecutor;
import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.process.ThreadPool;

/** executor that runs queued feature detectors in order, each at most once */
public class ListExecutor extends BasicExecutor implements IExecutor {

	public ListExecutor(IProblemContext context) {
		super(context);
	}

	List<IFeatureDetector> queuedDetectors = new ArrayList<IFeatureDetector>();

	public List<IFeatureDetector> getQueuedDetectors() {
		return queuedDetectors;
	}
	
	public void initFromDomain() {
		getQueuedDetectors().addAll(context.getDomain().getDetectors());
	}
	
	@Override
	public ThreadPool.PooledThread runSingle() {
		return runSingle(true);
	}
	
	public ThreadPool.PooledThread runSingle(boolean wait) {
		while (queuedDetectors.size()>0) {
			// not optimized
			IFeatureDetector s = queuedDetectors.remove(0);
			
			if (!checkForbidden(s)) {
				Logger.getLogger("org.belletra.feasch.list.ListExecutor").info("ListExecutor RUN: "+s);
				// With wait the detector runs on the calling thread and null is returned;
				// otherwise a pooled thread runs it and that thread is returned at once.
				if (wait) {
					s.run(context);
					return null;
				} else {
					ThreadPool.PooledThread taskThread = threadPool.popAvailableThread();
					final IFeatureDetector fs = s;
					taskThread.start(new Runnable() {
						public void run() {
							fs.run(context);
						}
					});
					return taskThread;
				}
			}
		}
		release();
		return null;
	}
	
	public boolean checkForbidden(ISchema s) {
		// a schema is run at most once per identifier
		if (alreadyRunSchemas.put(s.getIdentifier(),s)!=null) return true;
		return false;
	}
	
	protected TreeMap<String,ISchema> alreadyRunSchemas = new TreeMap<String, ISchema>(); 
	
	@Override
	public void clear() {
		alreadyRunSchemas.clear();
		queuedDetectors.clear();
	}
}
