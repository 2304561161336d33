/*
 * Drives IsabelleDomain and FeatWizRunner against a SessionManager whose prover is an
 * IsabelleStandIn, with a lemma already sent so that there is a goal to read. session builds the
 * prover from withShippedData. failing builds one that answers an error to any command containing
 * a chosen text, so that one named step of the domain's exchange with the prover can be made to
 * fail. The tests cover reading goal messages, refreshing detectors and mappings from the prover,
 * the handshake the IsabelleDomain constructor performs, and synchronous, forked, interrupted and
 * failed runs of the runner.
 */
package org.belletra.isabelle.feasch;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.FeatureRegexMatcher;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord;
import org.belletra.featwizpg.FeatWizRunner;
import org.belletra.featwizpg.actions.RefreshFromProverAction;
import org.belletra.maths.structs.GoalsRecord;
import org.junit.Test;

import ed.inf.proofgeneral.document.ProofScriptDocument;
import ed.inf.proofgeneral.sessionmanager.SessionManager;
import ed.inf.proofgeneral.sessionmanager.events.CommandProcessed;
import ed.inf.proofgeneral.sessionmanager.events.PGIPError;
import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;
import ed.inf.proofgeneral.sessionmanager.events.PGIPIncoming;
import featwizexample.IsabelleStandIn;

/** The Isabelle side of the Feature Wizard, headless, on the stand-in prover. */
public class IsabelleFeatureTest {

	static SessionManager session(String goal) throws Exception {
		SessionManager sm = new SessionManager(new ProofScriptDocument(""), IsabelleStandIn.withShippedData());
		// The lemma gives the session an open goal for the domain to read; the goal text goes
		// between the double quotes exactly as given.
		sm.getProver().send("lemma \"" + goal + "\"");
		return sm;
	}

	@Test
	public void subgoalInfoReadsTheGoalMessage() {
		// The header gives the count, each numbered line after it becomes one subgoal, and the
		// first is also kept as firstSubgoal.
		GoalsRecord g = IsabelleFeatureHelpers.getSubgoalInfo(new PGIPIncoming("goal (2 subgoals):\n 1. A ==> B\n 2. C"));
		assertEquals(2, g.count);
		assertEquals("A ==> B", g.firstSubgoal);
		assertEquals("[A ==> B, C]", g.allSubgoals.toString());
		// "No subgoals!" yields a record with count 0, while text with no goal header yields null.
		assertEquals(0, IsabelleFeatureHelpers.getSubgoalInfo(new PGIPIncoming("goal:\nNo subgoals!")).count);
		assertNull(IsabelleFeatureHelpers.getSubgoalInfo(new PGIPIncoming("proof done")));
	}

	@Test
	public void refreshLoadsDetectorsTopSchemasAndMappings() throws Exception {
		IsabelleDomain d = new IsabelleDomain(session("A --> A"));
		RefreshFromProverAction.doRefresh(d);
		// The first refresh loads the three detectors from the prover and the three mapping keys
		// checked below.
		assertEquals(3, d.getDetectors().size());
		assertEquals("[conjunction, has-assumptions, object-implication]", d.getMappings().keySet().toString());
		// A schema that is also an IFeatureDetector, with an empty run, registered under its own
		// group name "extra".
		class Extra extends BasicSchema implements IFeatureDetector {
			Extra() { super("extra"); }
			public void run(IProblemContext c) { }
		}
		d.addSchema("extra", new Extra());
		RefreshFromProverAction.doRefresh(d);
		// After the second refresh and the removal of the "extra" group, exactly the prover's
		// three detectors must remain.
		d.removeExternalSchemas("extra");
		assertEquals("another group's schemas outlive a refresh", 3, d.getDetectors().size());
	}

	/** a session on the goal whose prover answers an error to the ML requests containing what */
	static SessionManager failing(String goal, final String what) throws Exception {
		// The empty reader gives this prover no shipped data; every command goes through the send
		// below.
		SessionManager sm = new SessionManager(new ProofScriptDocument(""), new IsabelleStandIn(new java.io.StringReader("")) {
			public synchronized List<PGIPEvent> send(String c) {
				// A matching command gets an error event followed by CommandProcessed, the way a
				// finished command ends; any other command goes to IsabelleStandIn's own send.
				return c.contains(what) ? List.of(new PGIPError("*** exception ERROR raised"), new CommandProcessed(null)) : super.send(c);
			}
		});
		// The lemma also passes through the overridden send, so the text in what must not occur in
		// the goal.
		sm.getProver().send("lemma \"" + goal + "\"");
		return sm;
	}

	@Test
	public void handshakeFailsWithoutTheFeaturesCode() throws Exception {
		try {
			// The IsabelleDomain constructor sends a command containing FeaturesDomain.output, and
			// the error answer makes it throw ContextError.
			new IsabelleDomain(failing("A", "FeaturesDomain.output"));
			fail("handshake accepted");
		} catch (IsabelleContext.ContextError e) {
			assertTrue(e.getMessage(), e.getMessage().contains("wrong response"));
		}
	}

	@Test
	public void runnerFindsFeaturesAndCuesWeightedMethods() throws Exception {
		FeatWizRunner runner = new FeatWizRunner(new IsabelleDomain(session("A & B ==> B & A")));
		// run(false) does not fork, so the error, cued operators and blackboard can be read as
		// soon as it returns.
		runner.run(false);
		assertNull(runner.getError());
		List<String> methods = new ArrayList<String>();
		for (ISchemaWeightRecord r : runner.getExecutor().getCuedOperators())
			methods.add(((IsarCommandSchema) r.getSchema()).getCommand());
		assertEquals("[apply (rule conjI), apply assumption, apply blast]", methods.toString());
		// The assumption A & B gives has-assumptions(A & B), and the conclusion B & A gives
		// conjunction(B, A).
		assertEquals("[conjunction(B, A), has-assumptions(A & B)]",
			runner.getContext().getBlackboard().getFeatures(FeatureRegexMatcher.ALL).toString());
	}

	@Test
	public void interruptReachesAForkedRunNotItsCaller() throws Exception {
		final CountDownLatch working = new CountDownLatch(1), interrupted = new CountDownLatch(1);
		FeatWizRunner runner = new FeatWizRunner(new IsabelleDomain(session("A & B ==> B & A"))) {
			public void onContextCreated() {
				working.countDown();
				// The forked run is held in this 20-second sleep after signalling; the interrupt
				// has to end it much sooner, and the 5-second waits keep the test from hanging if
				// it does not.
				try { Thread.sleep(20000); } catch (InterruptedException e) { throw new RuntimeException(e); }
			}
			public void onInterrupt() { interrupted.countDown(); }
		};
		runner.run(true);
		assertTrue(working.await(5, TimeUnit.SECONDS));
		runner.interrupt();
		assertTrue("ended through onInterrupt", interrupted.await(5, TimeUnit.SECONDS));
		// The interrupt must reach only the forked run, never the thread that called interrupt.
		assertFalse(Thread.currentThread().isInterrupted());
		// An interrupted run is not recorded as an error, even though the sleep's handler throws.
		assertNull(runner.getError());
	}

	@Test
	public void runnerRecordsAFailedRun() throws Exception {
		// The error is injected at the create_from_current_isar request, so the handshake in the
		// constructor still passes.
		FeatWizRunner runner = new FeatWizRunner(new IsabelleDomain(failing("A", "create_from_current_isar")));
		try {
			runner.run(false);
			fail("failure not thrown");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage().contains("the FeatWizRunner run failed"));
		}
		// A failed synchronous run throws, keeps its cause in getError and does not leave the
		// runner busy.
		assertTrue(runner.getError() instanceof IsabelleContext.ContextError);
		assertFalse(runner.isBusy());
	}
}
