/*
 * JUnit 4 tests of the feature-schema classes: an executor's life cycle through start, suspend,
 * resume, release and context switch; a list executor running detectors; a domain's
 * feature-to-mapping lookup; a feature dictionary; detector ordering by weight; and sigmoidal
 * arithmetic, checked both in a child JVM and directly. Tests that need a context build a fresh
 * one through context().
 */
package org.belletra.feasch;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.belletra.Programs;
import org.belletra.feasch.basic.BasicContext;
import org.belletra.feasch.basic.BasicDomain;
import org.belletra.feasch.basic.BasicExecutor;
import org.belletra.feasch.basic.BasicProblemState;
import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.basic.EmptyMapping;
import org.belletra.feasch.features.FeatureDictionary;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IExecutor.Status;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.list.ListExecutor;
import org.belletra.feasch.weightlist.MultiMapping;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter;
import org.belletra.feasch.weightlist.SchemasByNameAndWeight;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord;
import org.belletra.feasch.weightlist.TransfiniteSigmoidalTools;
import org.belletra.java.process.ThreadPool;
import org.junit.Test;

public class FeatureSchemaRulesTest {

	/**
	 * Only the domain varies between tests; the problem state is always a string state holding
	 * "goal".
	 */
	static BasicContext context(BasicDomain d) {
		return new BasicContext(new BasicProblemState<String>("goal"), d);
	}

	/** counts its runSingle calls, on the pooled thread it was started on */
	static class CountingExecutor extends BasicExecutor {
		/**
		 * Both fields are volatile because runSingle writes them on another thread while the test
		 * thread reads them.
		 */
		volatile int runs = 0;
		volatile Thread ranOn;
		CountingExecutor(IProblemContext c) { super(c); }
		public ThreadPool.PooledThread runSingle() {
			runs++;
			ranOn = Thread.currentThread();
			// The 5 ms pause paces the run loop, so a 50 ms window sees a handful of runs; an
			// interrupt is set on the thread again rather than lost.
			try { Thread.sleep(5); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			return null;
		}
		/**
		 * The first test expects runs to read 0 after switchContext, and this reset is what brings
		 * the count back to zero.
		 */
		public void clear() { runs = 0; }
	}

	@Test
	public void executorStartsSuspendsResumesAndFinishesOnAPooledThread() throws Exception {
		CountingExecutor e = new CountingExecutor(context(new BasicDomain("d")));
		e.start();
		assertEquals(Status.RUNNING, e.getStatus());
		// ranOn may still be null if the first runSingle has not begun by the time start returns.
		assertTrue(e.ranOn == null || e.ranOn instanceof ThreadPool.PooledThread);
		e.suspend();
		// Waiting for quiet first ensures no runSingle is mid-call when the count is sampled.
		e.waitForQuiet();
		assertEquals(Status.SUSPENDED, e.getStatus());
		// The count must stay unchanged across 50 ms, which shows that suspension stops the
		// runSingle calls.
		int runs = e.runs;
		Thread.sleep(50);
		assertEquals(runs, e.runs);
		e.resume();
		Thread.sleep(50);
		assertTrue(e.runs > runs);
		assertTrue(e.ranOn instanceof ThreadPool.PooledThread);
		e.release();
		e.waitForFinish();
		assertEquals(Status.FINISHED, e.getStatus());
		// A suspend after finishing must not change the FINISHED status.
		e.suspend();
		assertEquals("a late suspend leaves it finished", Status.FINISHED, e.getStatus());
		// Switching context after finishing returns the executor to NOT_STARTED.
		e.switchContext(context(new BasicDomain("d2")));
		assertEquals(Status.NOT_STARTED, e.getStatus());
		assertEquals(0, e.runs);
	}

	@Test(expected = UnsupportedOperationException.class)
	public void contextCannotBeSwitchedWhileActive() {
		CountingExecutor e = new CountingExecutor(context(new BasicDomain("d")));
		e.start();
		try {
			e.switchContext(context(new BasicDomain("d2")));
		} finally {
			// Releasing in finally stops the running executor even when the expected exception is
			// thrown.
			e.release();
		}
	}

	@Test
	public void listExecutorRunsEachDetectorOnceThenReleases() throws Exception {
		final List<String> ran = new ArrayList<String>();
		BasicDomain d = new BasicDomain("d");
		class Detector extends BasicSchema implements IFeatureDetector {
			Detector(String n) { super(n); }
			public void run(IProblemContext c) { ran.add(getName()); }
		}
		d.addSchema(new Detector("a"));
		d.addSchema(new Detector("b"));
		ListExecutor e = new ListExecutor(context(d));
		// Initialising twice must not add the detectors twice; ran then shows each name once, in
		// the order they were added.
		e.initFromDomain();
		e.initFromDomain();
		// run works on the calling thread, so ran and the status can be checked straight after it
		// returns.
		e.run();
		assertEquals("[a, b]", ran.toString());
		assertEquals(Status.FINISHED, e.getStatus());
	}

	@Test
	public void domainAccumulatesMappingsAndDefaultsToEmpty() {
		BasicDomain d = new BasicDomain("d");
		// Turned off so that looking up the unmapped feature "g" prints no warning.
		d.warnOnUnmappedFeature = false;
		IMapping m1 = EmptyMapping.getSharedInstance(), m2 = new MultiMapping();
		d.addMapping(new SimpleFeature("f"), m1);
		// A second feature named "f", this one with argument "x", adds to the mapping for that
		// name instead of replacing it; a lookup of plain "f" then yields a MultiMapping, and
		// putMapping replaces it outright.
		d.addMapping(new SimpleFeature("f", "x"), m2);
		assertTrue(d.getMapForFeature(null, new SimpleFeature("f")) instanceof MultiMapping);
		assertSame(EmptyMapping.getSharedInstance(), d.getMapForFeature(null, new SimpleFeature("g")));
		d.putMapping(new SimpleFeature("f"), m2);
		assertSame(m2, d.getMapForFeature(null, new SimpleFeature("f")));
	}

	@Test
	public void dictionaryFindsFeaturesByNameAndArguments() {
		FeatureDictionary fd = new FeatureDictionary();
		fd.put(new SimpleFeature("centre-free"), "c");
		fd.put(new SimpleFeature("corner-free", 0, 2), "k");
		assertEquals("c", fd.get("centre-free"));
		assertEquals("k", fd.get(new SimpleFeature("corner-free", 0, 2)));
		// A bare name finds only a feature without arguments, so "corner-free" with (0, 2) is
		// missed.
		assertNull(fd.get("corner-free"));
	}

	@Test
	public void sorterKeepsDetectorsByWeightAndUpdatesInPlace() {
		SchemaWeightMultiSorter s = new SchemaWeightMultiSorter();
		s.setupViews();
		class Detector extends BasicSchema implements IFeatureDetector {
			Detector(String n) { super(n); }
			public void run(IProblemContext c) { }
		}
		Detector a = new Detector("a"), b = new Detector("b");
		// Trace: a at 0.5 and b at 0.6 put b on top; adding 0.25 to a's existing record gives 0.75
		// and moves a to the top; marking a's record handled brings b back to the top.
		s.addWeightToSchema(a, 0.5);
		s.addWeightToSchema(b, 0.6);
		assertSame(b, ((ISchemaWeightRecord) s.getFeatureDetectors().peek()).getSchema());
		ISchemaWeightRecord r = s.addWeightToSchema(a, 0.25);
		assertEquals(0.75, r.getWeight(), 1e-9);
		assertSame(a, ((ISchemaWeightRecord) s.getFeatureDetectors().peek()).getSchema());
		s.markRecordHandled((org.belletra.java.data.MultiSorter.IRecord) r);
		assertSame(b, ((ISchemaWeightRecord) s.getFeatureDetectors().peek()).getSchema());
	}

	@Test
	public void weightRankingKeepsEqualWeightsWhoseIdentifiersShareAHashCode() {
		SchemasByNameAndWeight<ISchema> s = new SchemasByNameAndWeight<ISchema>();
		// "Aa" and "BB" have the same String hashCode and the same weight, so a count of 2 shows
		// neither entry overwrote the other.
		s.add(new BasicSchema("Aa", "Aa") {}, 0.5);
		s.add(new BasicSchema("BB", "BB") {}, 0.5);
		assertEquals(2, s.getCount());
		assertNotNull(s.pop());
		assertNotNull(s.pop());
	}

	@Test
	public void sigmoidalArithmeticSelfCheckHasNoErrors() throws Exception {
		// The program's main runs its own checks in a child JVM and prints "(no errors)" when they
		// all pass.
		assertTrue(Programs.run(60, TransfiniteSigmoidalTools.class).contains("(no errors)"));
		TransfiniteSigmoidalTools t = new TransfiniteSigmoidalTools();
		assertEquals(4.75, t.add(t.create(4.0), 1), 1e-10);
		assertEquals(-4.6, t.create(-4.25), 1e-10);
	}
}
