/*
 * Runs a step loop on a pooled thread and turns found features into mapping cues. As a feature
 * listener on its context, it cues each feature's mapping. The cue comes back through onNodeCued,
 * which dispatches by schema type and passes operator cues back to the context. start takes a
 * thread from a pool, which is its own unless a shared pool was set, launches run on it and waits
 * until run signals that it has begun. run then calls runSingle repeatedly until release, pausing
 * while suspended. Status changes and wake-ups all go through lockSuspendResume.
 */
package org.belletra.feasch.basic;

import java.util.logging.Logger;

import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IFeatureFoundListener;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IMappingForFeatureProvider;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.java.process.ThreadPool;
import org.belletra.java.util.General;

public abstract class BasicExecutor extends BasicSchema implements IExecutor, IFeatureFoundListener, Runnable, IMappingForFeatureProvider {

	protected IProblemContext context;
	
	/**
	 * With a null context, the executor starts detached and receives no feature callbacks until
	 * switchContext attaches one.
	 */
	public BasicExecutor(IProblemContext context) {
		super("Basic Executor for " + (context!=null ? context.toString() : "multi-session"));
		this.context = context;
		if (context!=null)
			context.addFeatureFoundListener(this);
	}
	
	@Override
	public void onFeatureFound(ISchema fd, IFeature f, IMapping map) {
		// A mapping that comes with the feature takes precedence. The lookup happens only when it
		// is null.
		if (map==null) map = getMapForFeature(fd, f);
		if (map!=null) {
			map.cue(this, f);
		}
	}
	
	@Override
	public IMapping getMapForFeature(ISchema fd, IFeature f) {
		if (context instanceof IMappingForFeatureProvider)
			return ((IMappingForFeatureProvider)context).getMapForFeature(fd, f);
		if (context.getDomain() instanceof IMappingForFeatureProvider)
			return ((IMappingForFeatureProvider)context.getDomain()).getMapForFeature(fd, f);
		return EmptyMapping.getSharedInstance();
	}
	
	@Override
	public void onNodeCued(ISchema s, Object cue, Object param) {
		// Detectors are tested before operators, so a schema that is both is handled as a
		// detector.
		if (s instanceof IFeatureDetector)
			onFeatureDetectorCued((IFeatureDetector)s, cue, param);
		else if (s instanceof IOperatorSchema)
			onOperatorSchemaCued((IOperatorSchema)s, cue, param);
		else
			onUnknownSchemaCued(s, cue, param);
	}
	public void onFeatureDetectorCued(IFeatureDetector s, Object cue, Object param) {
		Logger.getLogger(this.getClass().getCanonicalName()).warning("BasicExecutor got FeatureDetector cue for "+s+", but FeatureDetector not supported; ignoring");
	}
	public void onOperatorSchemaCued(IOperatorSchema s, Object cue, Object param) {
		context.onOperatorSchemaCued(s, cue, param);
	}
	public void onUnknownSchemaCued(ISchema s, Object cue, Object param) {
		if (s==null) Logger.getLogger("schemas").warning("null schema cued by "+cue+"; ignoring");
		else Logger.getLogger("schemas").warning("unknown schema type "+s.getClass()+" cued: "+s.getIdentifier()+", "+cue+" "+param);
	}

	Status currentStatus = Status.NOT_STARTED;
	
	/**
	 * A shared pool can be set again only if it is the same pool. Marking the pool as shared stops
	 * start from creating a pool and stops release from closing it.
	 */
	public void useSharedThreadPool(ThreadPool threadPool) {
		if (this.threadPool!=null && this.threadPool!=threadPool)
			throw new RuntimeException(""+this+" already has thread pool "+this.threadPool+"; "+
				"can't set new pool "+threadPool);
		this.threadPool = threadPool;
		this.threadPoolIsShared = true;
	}
	
	boolean threadPoolIsShared = false;
	protected ThreadPool threadPool = null;
	/**
	 * The thread that runs run. It is set by start, or by run itself when run is called directly,
	 * and cleared when run ends.
	 */
	Thread threadMain = null;
	
	/**
	 * Only valid from NOT_STARTED, otherwise throws. Blocks until run confirms it has started, or
	 * until the caller is interrupted, which is left set for it.
	 */
	public void start() {
		Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").fine(
			"BasicExecutor "+this+" starting (status "+currentStatus+", from "+Thread.currentThread()+")" );
		if (currentStatus.equals(Status.NOT_STARTED)) {
			if (!threadPoolIsShared) {
				if (threadPool!=null)
					throw new RuntimeException(""+this+" has non-shared thread pool; was start called twice?");
				threadPool = new ThreadPool(this+"-thread-pool");
			}
			// The popped thread becomes threadMain before run begins, so run's thread check
			// accepts only that thread.
			threadMain = threadPool.popAvailableThread();
			((ThreadPool.PooledThread)threadMain).allowThisTaskToBeInterrupted();
			long timeStart = System.currentTimeMillis();
			try {
				// The thread is started while this lock is held. run has to take the same lock to
				// notify, so its notifyAll cannot come before this wait begins.
				synchronized (lockSuspendResume) {
					((ThreadPool.PooledThread)threadMain).start(this);
					lockSuspendResume.wait(TIMEOUT);
				}
			} catch (InterruptedException e) {
				Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").warning(""+this+" wait for start confirmation was interrupted");
				e.printStackTrace();
				// kept for the caller, which then returns without waiting again
				Thread.currentThread().interrupt();
			}
			// wait(TIMEOUT) returns silently both on notify and on timeout, so elapsed time tells
			// them apart. Past the timeout the wait continues until run has left NOT_STARTED.
			if (System.currentTimeMillis() - timeStart > TIMEOUT && !Thread.currentThread().isInterrupted()) {
				Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").warning(""+this+", "+
					"wait for start confirmation timed out after "+
					General.makeTimeString(System.currentTimeMillis()-timeStart)+", "+
					"status is "+currentStatus+", "+
					"started thread is "+threadMain+" (maybe there are too many open threads?)");
				try {
					synchronized (lockSuspendResume) {
						while (currentStatus.equals(Status.NOT_STARTED))
							lockSuspendResume.wait(TIMEOUT);
					}
					Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").warning(""+this+", "+
						"finally got start confirm after "+
						General.makeTimeString(System.currentTimeMillis()-timeStart)+", "+
						"status is "+currentStatus+", "+
						"started thread is "+threadMain+" ("+((ThreadPool.PooledThread)threadMain).getName()+")");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return;
		}
		throw new RuntimeException("BasicExecutor cannot be started; status is "+currentStatus+" and thread is "+threadMain);
	}
	
	public void run() {
		// Records whether this call passed the entry checks. Only a call that passed them marks
		// the executor FINISHED in finally.
		boolean claimed = false;
		try {
			try {
				Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run starting in "+Thread.currentThread() );
				if (!currentStatus.equals(Status.NOT_STARTED))
					throw new RuntimeException("BasicExecutor can only be run when NOT_STARTED; status is "+currentStatus);
				
				// When run is called directly rather than through start, the calling thread
				// becomes threadMain.
				if (threadMain!=null) {
					if (!Thread.currentThread().equals(threadMain))
						throw new RuntimeException("BasicExecutor is already running in thread "+threadMain+"; "+
							"can't runin thread "+Thread.currentThread());
				} else threadMain = Thread.currentThread();
				
				claimed = true;
				currentStatus = Status.RUNNING;
				Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run notifying about start (in "+Thread.currentThread()+")" );
				// Wakes start, which is waiting for this confirmation.
				synchronized (lockSuspendResume) {
					lockSuspendResume.notifyAll();
				}
			
				while (!released) {
					// The running thread itself turns SUSPENDING into SUSPENDED here, between
					// runSingle calls, and notifies waiters of the change. The timed wait
					// re-checks the status at least once every TIMEOUT even without a notify.
					while (currentStatus.inSuspend() && !released) {
						Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run suspended in "+Thread.currentThread() );
						synchronized (lockSuspendResume) {
							if (currentStatus.equals(Status.SUSPENDING))
								currentStatus = Status.SUSPENDED;
							lockSuspendResume.notifyAll();
							lockSuspendResume.wait(TIMEOUT);
						}
						Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run considering resuming in "+Thread.currentThread() );
						// A release during suspension ends the run through the
						// InterruptedException path. Thread.interrupted also clears any interrupt
						// left by release.
						if (released) {
							if (Thread.interrupted()) {
								Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run interrupt received after lock notify" );
							}
							throw new InterruptedException();
						}
					}
	
					// Release is checked only between steps, so a long step delays the end of the
					// run unless the step responds to the interrupt sent by release. The returned
					// thread is not used here.
					runSingle();
				}
			} catch (InterruptedException e) {
				// This is the normal end when release interrupts a wait.
				Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run told to end (using normal interrupt)");
			} catch (Exception e) {
				// Errors raised after release are logged at info level without a stack trace.
				// Other errors are logged as severe and printed.
				if (released)
					Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").info( ""+this+".run threw an error after release, "+e);
				else {
					Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").severe( ""+this+".run cancelled with ERROR:  "+e.getMessage());
					e.printStackTrace();
				}
			}
		} finally {
			Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+".run notifying on FINISHED "+
				"(thread "+Thread.currentThread()+")" );
			// Reached on any error once this call has claimed the run, so waitForFinish and start
			// never wait forever on a dead run; a refused call leaves the live run's status alone.
			if (claimed) synchronized (lockSuspendResume) {
				currentStatus = Status.FINISHED;
				threadMain = null;
				lockSuspendResume.notifyAll();
			}
		}
	}
	
	public abstract ThreadPool.PooledThread runSingle();

	/**
	 * Guards status changes and is the monitor that start, run, suspend, resume and the wait
	 * methods use to wait and notify. It is exposed so callers can wait on it too.
	 */
	protected final Object lockSuspendResume = new Object();
	public Object getStatusLockObject() { return lockSuspendResume; }
	
	/**
	 * Takes effect only between runSingle calls, and only while active: a finished or unstarted
	 * executor keeps its status.
	 */
	public void suspend() {
		synchronized (lockSuspendResume) {
			if (!currentStatus.isActive()) return;
			Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+" suspending from "+Thread.currentThread() );
			currentStatus = Status.SUSPENDING;
			lockSuspendResume.notifyAll();
		}
	}

	/**
	 * Acts only while active. It sets RUNNING and wakes the suspend loop, which exits its inner
	 * loop when it re-checks the status.
	 */
	public void resume() {
		if (currentStatus.isActive()) {
			Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").finer( ""+this+" resuming from "+Thread.currentThread());
			synchronized (lockSuspendResume) {
				currentStatus = Status.RUNNING;
				lockSuspendResume.notifyAll();
			}
		}
	}

	/**
	 * Milliseconds. Each wait is bounded by this, so conditions are re-checked at least once a
	 * second even if a notify is missed. start also uses it as the limit before it warns about a
	 * late confirmation.
	 */
	long TIMEOUT = 1000;  // used sometimes for timeouts

	/**
	 * Returns only after run has ended. On an executor that was never started, the status stays
	 * NOT_STARTED and this call keeps waiting.
	 */
	public void waitForFinish() throws InterruptedException {
		try {
			if (currentStatus.equals(Status.FINISHED)) return;
			synchronized (lockSuspendResume) {
				while (!currentStatus.equals(Status.FINISHED))
					lockSuspendResume.wait(TIMEOUT);
			}
		} finally {
			Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").fine( ""+this+" is finished (status "+currentStatus+" for "+Thread.currentThread()+")");
		}
	}

	/**
	 * Same pattern as waitForFinish. Which statuses count as quiet is decided by Status.isQuiet.
	 */
	public void waitForQuiet() throws InterruptedException {
		try {
			if (currentStatus.isQuiet()) return;
			synchronized (lockSuspendResume) {
				while (!currentStatus.isQuiet())
					lockSuspendResume.wait(TIMEOUT);
			}
		} finally {
			Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").fine( ""+this+" is quiet (status "+currentStatus+" for "+Thread.currentThread()+")");
		}
	}
	
	public Status getStatus() {
		return currentStatus;
	}
	
	public boolean errorOnExtraRelease = true;
	
	/**
	 * Volatile, so the loop on the main thread sees a release made from another thread.
	 */
	volatile boolean released=false;
	/**
	 * Only the first call has any effect. Later calls throw if errorOnExtraRelease is set and
	 * otherwise return without doing anything.
	 */
	public void release() {
		if (released) {
			if (errorOnExtraRelease)
				throw new RuntimeException("already released");
			return;
		}
		Logger.getLogger("org.belletra.feasch.basic.BasicExecutor").fine("" + this + " releasing, main is " + threadMain);
		// Set before the interrupt, so that run, once woken, sees released and takes the ending
		// path.
		released = true;
		// Read once: the main thread's run clears threadMain when it finishes, which could happen
		// between the null check and the call.
		Thread main = threadMain;
		// When release is called from the main thread itself, for example inside runSingle, there
		// is no interrupt, and the loop ends after the current step.
		if (main!=null  && !main.equals(Thread.currentThread())) {
			main.interrupt();
		}
		synchronized (lockSuspendResume) {
			lockSuspendResume.notifyAll();
		}
		if (context!=null) context.removeFeatureFoundListener(this);
		// An owned pool is closed and dropped, so a later start after switchContext creates a
		// fresh pool instead of failing its check.
		if (!threadPoolIsShared && threadPool!=null) {
			threadPool.closeAll();
			threadPool = null;
		}
		// Clearing the context is what allows switchContext to accept a new one.
		context=null;
	}

	public abstract void clear();
	
	/**
	 * Requires a status that is not active and a context already cleared by release. A null
	 * argument only calls clear and leaves the executor detached with its status unchanged.
	 * Otherwise released is reset and the status returns to NOT_STARTED, so start can be called
	 * again.
	 */
	public void switchContext(IProblemContext context) {
		if (getStatus().isActive() || this.context!=null)
			throw new UnsupportedOperationException("you must end the executor on the current context " +
				"before switching (context "+context+")");
		
		clear();
		if (context!=null) {
			this.context = context;
			released = false;
			context.addFeatureFoundListener(this);
			synchronized (lockSuspendResume) {
				currentStatus = Status.NOT_STARTED;
				lockSuspendResume.notifyAll();
			}
		}
	}
}
