/*
 * UI tests of the Feature Wizard view running against the example prover session. Each test opens
 * a FeatWizExample on a lemma script and drives menu actions, table rows and settings widgets the
 * way a user would. It then checks the state label, the methods and features tables, and the
 * script text. The Display is taken on the test thread, so every wait pumps its event queue with
 * readAndDispatch; otherwise updates the view posts to that thread would never run. close stops
 * background work and disposes the view and shell after each test.
 */
package org.belletra.featwizpg;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import featwizexample.FeatWizExample;

/** The Feature Wizard view on the stand-in prover, driven as a user drives it (runs under Xvfb). */
public class FeatWizViewTest {

	/**
	 * One Display serves every test, created or fetched once in display().
	 */
	static Display display;
	FeatWizExample example;

	@BeforeClass
	public static void display() {
		display = Display.getDefault();
	}

	/** stops the view's background work first: the prover's listener is shared, so late work would reach the next test's view */
	@After
	public void close() {
		if (example != null) {
			// After the interrupt, events are pumped until 300 ms pass with inserting false
			// throughout; each sighting of an insertion restarts the window.
			action("Interrupt Wizard").run();
			long quietSince = System.currentTimeMillis();
			while (System.currentTimeMillis() - quietSince < 300) {
				if (example.view.inserting) quietSince = System.currentTimeMillis();
				if (!display.readAndDispatch()) {
					try { Thread.sleep(5); } catch (InterruptedException e) { }
				}
			}
			// The view is disposed before the shell that contains it.
			example.view.dispose();
			example.shell.dispose();
		}
	}

	FeatWizMainView open(String script) throws Exception {
		example = new FeatWizExample(display, script);
		// Before the first proof state arrives, the label holds text starting with "(", so a
		// change in that text marks the session as ready.
		waitFor("first proof state", () -> !example.view.currentStateLabel.getText().startsWith("("));
		return example.view;
	}

	void waitFor(String what, BooleanSupplier condition) {
		// Waits are capped at 20 s; on timeout the failure shows the label and both tables, to
		// show where the view got stuck.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what + "; showing " + label() + " " + rows(methods()) + " " + rows(features()));
			// When no event is pending, a 5 ms sleep keeps the loop from spinning while background
			// work finishes.
			if (!display.readAndDispatch()) {
				try { Thread.sleep(5); } catch (InterruptedException e) { }
			}
		}
	}

	/**
	 * Only ActionContributionItems are matched, by their action's text; other menu items are
	 * skipped.
	 */
	IAction action(String text) {
		for (IContributionItem i : example.menu.getItems())
			if (i instanceof ActionContributionItem && text.equals(((ActionContributionItem) i).getAction().getText()))
				return ((ActionContributionItem) i).getAction();
		throw new AssertionError("no action " + text);
	}

	static List<String> rows(Table t) {
		List<String> l = new ArrayList<String>();
		// A table with more than one column is read as three columns joined by " | ", e.g.
		// "implication introduction | apply (rule impI) | 0.4737"; a single-column table yields
		// column 0 alone.
		for (TableItem i : t.getItems()) l.add(i.getText(0) + (t.getColumnCount() > 1 ? " | " + i.getText(1) + " | " + i.getText(2) : ""));
		return l;
	}

	Table methods() { return example.view.methodList.getViewer().getTable(); }

	/**
	 * The features table is the second Table in depth-first widget order, so a change to the
	 * layout's order changes which table this returns.
	 */
	Table features() { return findAll(example.shell, Table.class).get(1); }

	String label() { return example.view.currentStateLabel.getText(); }

	void runOnce(String expectedMethod) {
		action("Run Feature Wizard Once").run();
		waitFor("methods", () -> rows(methods()).stream().anyMatch(r -> r.contains(expectedMethod)));
	}

	/** selects the method's row and double-clicks it */
	void tryMethod(String command) {
		// Any insertion still in progress must finish before a new method is chosen.
		waitFor("the last insertion to end", () -> !example.view.inserting);
		Table t = methods();
		for (TableItem i : t.getItems())
			if (i.getText(1).equals(command)) {
				// The row is selected through the viewer using the row's data element, so the view
				// sees a real selection.
				example.view.methodList.getViewer().setSelection(new StructuredSelection(i.getData()));
				// DefaultSelection is the event SWT sends for a double-click or Enter, and here it
				// triggers trying the method.
				t.notifyListeners(SWT.DefaultSelection, new Event());
				return;
			}
		fail("no method " + command + " in " + rows(t));
	}

	@Test
	public void runOnceListsFeaturesAndWeightedMethods() throws Exception {
		open("lemma \"A & B --> B & A\"");
		assertEquals("Goal: A \u2227 B \u27F6 B \u2227 A", label());
		runOnce("apply (rule impI)");
		waitFor("the feature", () -> rows(features()).toString().equals("[object-implication(A \u2227 B, B \u2227 A)]"));
		assertEquals("[implication introduction | apply (rule impI) | 0.4737]", rows(methods()).toString());
	}

	@Test
	public void triedMethodIsKeptAndTheLabelMovesOn() throws Exception {
		open("lemma \"A & B --> B & A\"");
		runOnce("apply (rule impI)");
		tryMethod("apply (rule impI)");
		// Once impI is applied, the object implication ⟶ becomes the meta implication ⟹ in the
		// label.
		waitFor("next goal", () -> label().equals("Goal: A \u2227 B \u27F9 B \u2227 A"));
		// The tried command stays in the script, on its own line after the lemma.
		assertTrue(example.session.getActiveScript().get().contains("\"\napply (rule impI)\n"));
		runOnce("apply (rule conjI)");
		// Rows are ordered by descending weight.
		waitFor("all methods, by weight", () -> rows(methods()).toString().equals("[conjunction introduction | apply (rule conjI) | 0.4444, "
			+ "assumption | apply assumption | 0.4118, classical reasoner | apply blast | 0.3333]"));
		tryMethod("apply (rule conjI)");
		waitFor("two subgoals", () -> label().equals("Current subgoal (of 2): A \u2227 B \u27F9 B"));
	}

	@Test
	public void failedMethodIsRemovedAndMarked() throws Exception {
		open("lemma \"A & B --> B & A\"\napply (rule impI)");
		// A ⟹ in the label shows that the script's impI step has been processed.
		waitFor("second state", () -> label().contains("\u27F9"));
		runOnce("apply assumption");
		// The script is saved here so the removal of the failed command can be checked against it.
		String before = example.session.getActiveScript().get();
		tryMethod("apply assumption");
		// The failed method's record, in row 1, holds -1 as its data, which marks the failure.
		waitFor("failure mark", () -> Integer.valueOf(-1).equals(
			((org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord) methods().getItem(1).getData()).getData()));
		waitFor("text removed", () -> example.session.getActiveScript().get().equals(before));
		waitFor("failure image", () -> methods().getItem(1).getImage() != null);
	}

	@Test
	public void insertMethodOnlyWritesTheCommand() throws Exception {
		open("lemma \"A & B --> B & A\"");
		runOnce("apply (rule impI)");
		example.view.methodList.getViewer().setSelection(new StructuredSelection(methods().getItem(0).getData()));
		// This inserts the command without the view running it, so the lock and processed offsets
		// stay equal and the label stays on the first goal.
		example.view.insertCurrentCommand(false, false);
		waitFor("inserted", () -> example.session.getActiveScript().get().contains("apply (rule impI)"));
		assertEquals(example.session.getActiveScript().getLockOffset(), example.session.getActiveScript().getProcessedOffset());
		assertEquals("Goal: A \u2227 B \u27F6 B \u2227 A", label());
	}

	@Test
	public void runAutomaticallyProvesTheGoalAndOffersDone() throws Exception {
		open("lemma \"A & B --> B & A\"");
		action("Run Feature Wizard Automatically").run();
		waitFor("no subgoals", () -> label().equals("No subgoals!"));
		runOnce("done");
		// With no subgoals left, the features table shows a single placeholder row.
		assertEquals("[(no proof goals detected)]", rows(features()).toString());
		tryMethod("done");
		waitFor("proof closed", () -> example.session.getActiveScript().get().trim().endsWith("done"));
	}

	@Test
	public void refreshInAFreshViewThenClearAndInterrupt() throws Exception {
		open("lemma \"A & B --> B & A\"");
		action("Refresh Detectors from Isabelle").run();
		// After a refresh, the methods table shows a row reporting that features and methods were
		// reloaded.
		waitFor("reloaded", () -> rows(methods()).toString().contains("reloaded features and methods"));
		assertEquals(3, example.view.getDomain().getDetectors().size());
		runOnce("apply (rule impI)");
		waitFor("the feature", () -> rows(features()).toString().contains("object-implication"));
		action("Clear").run();
		waitFor("cleared", () -> rows(methods()).isEmpty() && rows(features()).isEmpty());
		action("Run Feature Wizard Automatically").run();
		// The automatic run must be under way before it is interrupted, or the check below would
		// prove nothing.
		waitFor("automatic run", () -> example.view.fastForwardClick);
		action("Interrupt Wizard").run();
		assertFalse(example.view.doingFastForward());
	}

	@Test
	public void settingsRefuseANonPositiveThresholdAndSwitchAutoDetect() throws Exception {
		open("lemma \"A & B --> B & A\"");
		// The threshold field is the first Text widget in depth-first order.
		Text threshold = find(example.shell, Text.class);
		Label warning = null;
		threshold.setText("0");
		for (Control c : threshold.getParent().getChildren())
			if (c instanceof Label && "(must be a positive real)".equals(((Label) c).getText())) warning = (Label) c;
		assertNotNull("0 accepted", warning);
		threshold.setText("2.5");
		assertEquals("", warning.getText());
		// Non-numeric input brings the warning back but leaves the last valid threshold, 2.5, in
		// place.
		threshold.setText("abc");
		assertEquals("(must be a positive real)", warning.getText());
		assertEquals(2.5, example.view.fastForwardModeThreshhold, 0);

		Button autoDetect = button("Auto-detect methods");
		autoDetect.setSelection(true);
		// setSelection sends no Selection event, so the listeners are notified by hand to run the
		// view's handler.
		autoDetect.notifyListeners(SWT.Selection, new Event());
		assertTrue(example.view.autoDetect);
		Button insertDone = button("Automatically insert 'done'");
		insertDone.setSelection(true);
		insertDone.notifyListeners(SWT.Selection, new Event());
		Button trace = button("Trace feature detector firing");
		trace.setSelection(true);
		trace.notifyListeners(SWT.Selection, new Event());
		ByteArrayOutputStream traced = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// System.out is captured to collect the detector trace and restored in finally, even if
		// the run fails.
		System.setOut(new PrintStream(traced, true));
		try {
			tryAutoDetectedMethod();
		} finally {
			System.setOut(out);
		}
		assertTrue(traced.toString(), traced.toString().contains("found feature object-implication("));
	}

	/** with auto-detect on, a new proof state lists its methods without a run being asked for */
	void tryAutoDetectedMethod() {
		action("Run Feature Wizard Once").run();
		waitFor("methods", () -> rows(methods()).stream().anyMatch(r -> r.contains("apply (rule impI)")));
		tryMethod("apply (rule impI)");
		waitFor("auto-detected methods", () -> rows(methods()).stream().anyMatch(r -> r.contains("apply (rule conjI)")));
	}

	Button button(String text) {
		for (Button b : findAll(example.shell, Button.class))
			if (text.equals(b.getText())) return b;
		throw new AssertionError("no button " + text);
	}

	/**
	 * Returns the first match in depth-first order; with no match, get(0) throws.
	 */
	static <T> T find(Composite c, Class<T> type) {
		return findAll(c, type).get(0);
	}

	/**
	 * Walks the tree depth-first: each widget comes before its own children, and siblings follow
	 * getChildren order.
	 */
	static <T> List<T> findAll(Composite c, Class<T> type) {
		List<T> l = new ArrayList<T>();
		for (Control k : c.getChildren()) {
			if (type.isInstance(k)) l.add(type.cast(k));
			if (k instanceof Composite) l.addAll(findAll((Composite) k, type));
		}
		return l;
	}
}
