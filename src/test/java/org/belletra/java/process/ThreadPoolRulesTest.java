/*
 * Checks ThreadPool and the caller classes built on threads. A task handed to a pool runs on one
 * of its PooledThreads while the call returns at once, so waitIdle polls the active count before
 * any assertion about a finished task. The tests cover reuse of an idle thread, interrupts that
 * reach a task only after allowThisTaskToBeInterrupted, closeAll called from inside a pool thread,
 * results and wrapped exceptions from ThreadCaller and ThreadPoolCaller, and the ThreadPoolTest
 * and ThreadThroughput programs run on their own.
 */
package org.belletra.java.process;

import static org.junit.Assert.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.belletra.Programs;
import org.belletra.java.explore.ThreadThroughput;
import org.junit.Test;

public class ThreadPoolRulesTest {

	static void waitIdle(ThreadPool pool) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart (about 5 s), and stops early once no thread is
		// active.
		for (int i = 0; i < 500 && pool.getActiveThreadCount() > 0; i++) Thread.sleep(10);
		assertEquals(0, pool.getActiveThreadCount());
	}

	@Test
	public void threadPoolTestRunsThroughItsOwnMain() throws Exception {
		String out = Programs.run(120, ThreadPoolTest.class);
		assertTrue(out, out.contains("OK (4 tests)"));
		// The program's own closing line must also report no threads left.
		assertTrue(out, out.contains("tests cleared, 0/0 threads"));
	}

	@Test
	public void threadThroughputCountsThePrimesOnEveryThreadCount() throws Exception {
		// 961 = 31 * 31: the root, a prime, must be tested too
		String out = Programs.run(120, ThreadThroughput.class, "961");
		// Each of the four thread counts must report the same 162 primes.
		for (int n : new int[] { 10, 1, 2, 4 })
			assertTrue(out, out.contains("COMPLETED; " + n + " threads found 162 primes"));
	}

	@Test
	public void anIdleThreadIsReusedAndTheTaskRunsOnIt() throws Exception {
		ThreadPool pool = new ThreadPool("reuse");
		final Thread[] ranOn = new Thread[2];
		ThreadPool.PooledThread first = pool.run(() -> ranOn[0] = Thread.currentThread());
		// Waiting here lets the first thread go idle again; without it the pool could start a
		// second thread for the second task.
		waitIdle(pool);
		ThreadPool.PooledThread second = pool.runNamed(() -> ranOn[1] = Thread.currentThread(), "named");
		waitIdle(pool);
		assertSame(first, second);
		assertSame(first, ranOn[0]);
		assertSame(first, ranOn[1]);
		assertEquals(1, pool.getThreadCount());
		pool.closeAll();
	}

	@Test
	public void interruptsReachOnlyATaskThatAllowedThem() throws Exception {
		ThreadPool pool = new ThreadPool("interrupts");
		final AtomicBoolean interrupted = new AtomicBoolean();
		final CountDownLatch started = new CountDownLatch(1);
		Runnable sleeper = () -> {
			started.countDown();
			try { Thread.sleep(300); } catch (InterruptedException e) { interrupted.set(true); }
		};
		ThreadPool.PooledThread t = pool.run(sleeper);
		// The latch makes the interrupt land while the task is asleep.
		started.await();
		// This task never allowed interrupts, so its 300 ms sleep runs out and the flag stays
		// false.
		t.interrupt();
		waitIdle(pool);
		assertFalse(interrupted.get());

		final CountDownLatch again = new CountDownLatch(1);
		// The idle thread is taken directly so the permission can be set before its task starts.
		t = pool.popAvailableThread();
		t.allowThisTaskToBeInterrupted();
		t.start(() -> { again.countDown(); sleeper.run(); });
		again.await();
		t.interrupt();
		waitIdle(pool);
		assertTrue(interrupted.get());
		assertFalse("the interrupt is cleared when the task ends", t.isInterrupted());
		pool.closeAll();
	}

	@Test
	public void closeAllFromAPoolThreadEndsThePoolWhichStaysUsable() throws Exception {
		final ThreadPool pool = new ThreadPool("close");
		final CountDownLatch closed = new CountDownLatch(1);
		// closeAll runs on a pool thread, which must still finish this task and then end.
		ThreadPool.PooledThread t = pool.run(() -> { pool.closeAll(); closed.countDown(); });
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		t.join(5000);
		assertFalse(t.isAlive());
		assertEquals(0, pool.getThreadCount());
		final CountDownLatch ran = new CountDownLatch(1);
		// The closed pool still accepts a task and makes a new thread for it.
		pool.run(ran::countDown);
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		pool.closeAll();
	}

	@Test
	public void callersReturnResultsAndWrapCheckedExceptions() {
		// The lambda receives the Object[] passed to call, so 3 comes back doubled as 6.
		assertEquals(6, new ThreadCaller(p -> (Integer) p[0] * 2).call(new Object[] { 3 }, -1));
		assertEquals("pooled", new ThreadPoolCaller(p -> "pooled").call(new Object[0], 1000));
		try {
			// A checked exception reaches the caller wrapped in RuntimeExceptionWrapper, with the
			// original as its cause.
			new ThreadCaller(p -> { throw new java.io.IOException("no file"); }).call(new Object[0], -1);
			fail("not thrown");
		} catch (ThreadCaller.RuntimeExceptionWrapper e) {
			assertEquals("no file", e.getCause().getMessage());
		}
		try {
			// A 50 ms limit against a 5000 ms sleep times out, and ThreadPoolCaller reports it
			// through the same wrapper type, holding a TimeoutException.
			new ThreadPoolCaller(p -> { Thread.sleep(5000); return null; }).call(new Object[0], 50);
			fail("not timed out");
		} catch (ThreadCaller.RuntimeExceptionWrapper e) {
			assertTrue(e.getCause() instanceof TimeoutException);
		}
	}
}
