/*
 * Runs small programs and utilities from org.belletra.java and org.belletra.javautils and checks
 * what they print or keep. Programs.run runs a class as a program and returns its output. The
 * JUnit 3 suites are judged by their text-runner summary, and the other programs by fragments of
 * their output or, for BasicStatistics, by the whole of it. The remaining tests cover MultiSorter
 * views, TwoWayMap's reverse lookups, FastLogger's level setting under garbage collection, and
 * WrappedException's printing through PrintWriterOrStream.
 */
package org.belletra.java;

import static org.junit.Assert.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.belletra.Programs;
import org.belletra.java.data.MultiSorter;
import org.belletra.java.data.MultiSorterTest;
import org.belletra.java.explore.Regexes;
import org.belletra.java.interview.StaticInheritance;
import org.belletra.java.logging.FastLogger;
import org.belletra.java.process.ServerStatus;
import org.belletra.java.stats.BasicStatistics;
import org.belletra.java.streams.PrintWriterOrStream;
import org.belletra.java.util.GeneralTest;
import org.belletra.java.util.PackageTests;
import org.belletra.java.util.WrappedException;
import org.belletra.javautils.TwoWayMap;
import org.junit.Test;

public class FoundationTest {

	@Test
	public void junit3TestProgramsRunThroughTheirOwnMain() throws Exception {
		assertTrue(Programs.run(60, GeneralTest.class).contains("OK (3 tests)"));
		assertTrue(Programs.run(60, PackageTests.class).contains("OK (3 tests)"));
		assertTrue(Programs.run(60, MultiSorterTest.class).contains("OK (2 tests)"));
	}

	@Test
	public void smallProgramsPrintTheirResults() throws Exception {
		// The whole output is compared, newlines included.
		assertEquals("11.0\n1.0\n", Programs.run(30, BasicStatistics.class));
		assertTrue(Programs.run(30, StaticInheritance.class).contains("StaticInheritance.a, a is 5, b is 4"));
		assertTrue(Programs.run(30, Regexes.class).contains("-<anything at=\"all\">"));
		// fullChildlessTag is private, so it is read by reflection from a new Regexes instance.
		Field childless = Regexes.class.getDeclaredField("fullChildlessTag");
		childless.setAccessible(true);
		assertTrue("<br/>".matches((String) childless.get(new Regexes())));
		assertTrue(Programs.run(30, ServerStatus.class).contains("cpu-user:"));
	}

	@Test
	public void sorterViewsAndTwoWayMapsFollowReplacedAndRemovedKeys() {
		MultiSorterTest.ChildStatMultiSorter cms = new MultiSorterTest().init();
		MultiSorter<String,String>.View all = cms.addView("every", 0, true);
		cms.add("bart", 140, 55, true);
		// The view is added after init has filled the sorter, so its 6 entries include those
		// already present as well as bart.
		assertEquals(6, all.get().size());

		TwoWayMap<String,Integer> m = new TwoWayMap<String,Integer>();
		m.putAll(Map.of("a", 1, "b", 1, "c", 2));
		m.remove("a");
		// a and b shared the value 1, and after a is removed only b remains under it.
		assertEquals(Set.of("b"), m.getKeysForValue(1));
		m.clear();
		// After clear, a value no longer stored gives an empty set rather than null.
		assertTrue(m.getKeysForValue(2).isEmpty());
	}

	@Test
	public void fastLoggerKeepsTheLevelsItSetsThroughGarbageCollection() {
		// java.util.logging's LogManager holds loggers through weak references, so a level set on
		// a logger nobody else holds can be lost when that logger is collected.
		FastLogger.setLoggerLevel("org.belletra.test.kept", Level.WARNING);
		for (int i = 0; i < 5; i++) {
			// Each round allocates 200 arrays of 100000 bytes, about 20 MB, and then asks for a
			// collection.
			byte[][] churn = new byte[200][];
			for (int j = 0; j < churn.length; j++) churn[j] = new byte[100000];
			System.gc();
		}
		assertEquals(Level.WARNING, Logger.getLogger("org.belletra.test.kept").getLevel());
	}

	@Test
	public void wrappedExceptionPrintsItsCauseToWriterOrStream() {
		StringWriter sw = new StringWriter();
		new WrappedException(new IllegalStateException("inner cause")).printStackTrace(new PrintWriterOrStream(new PrintWriter(sw)));
		// The printed trace begins with the cause's own line.
		assertTrue(sw.toString().startsWith("java.lang.IllegalStateException: inner cause"));
	}
}
