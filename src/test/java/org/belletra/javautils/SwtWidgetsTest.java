/*
 * Builds the custom SWT controls inside a real Shell and checks their layout and behaviour:
 * StyledTextScroller and its stream variant, CommandPanel's prompt and command handling, and
 * EasyTableManager tables with a MoveableRowsTableColumn. Each test gets a new 400 by 300 shell
 * whose FillLayout makes the control under test fill it, and the shell is disposed afterwards.
 * show opens the shell and dispatches pending events so that sizes and scroll positions are
 * settled before the assertions. User actions are driven by calling the controls' methods or by
 * sending SWT events to their listeners.
 */
package org.belletra.javautils;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.belletra.java.eclipse.CommandPanel;
import org.belletra.java.eclipse.StyledTextScroller;
import org.belletra.java.eclipse.StyledTextScrollerStreamCheat;
import org.belletra.javautils.swtui.EasyTableColumn;
import org.belletra.javautils.swtui.EasyTableManager;
import org.belletra.javautils.swtui.MoveableRowsTableColumn;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SWT controls in a real window (runs under Xvfb). */
public class SwtWidgetsTest {

	Display display;
	Shell shell;

	@Before
	public void open() {
		// getDefault gives the same Display to every test; only the shell is made anew.
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.setSize(400, 300);
	}

	@After
	public void close() {
		shell.dispose();
	}

	void show() {
		shell.open();
		shell.layout(true, true);
		// readAndDispatch returns false once no event is waiting, which ends the loop.
		while (display.readAndDispatch()) { }
	}

	@Test
	public void scrollerFillsItsAreaAndAppendsLines() {
		StyledTextScroller s = new StyledTextScroller(shell, SWT.NONE);
		show();
		for (int i = 0; i < 50; i++) s.appendLine("line " + i);
		s.append("end", SWT.BOLD);
		assertTrue(s.getText().startsWith("line 0\nline 1\n"));
		assertTrue(s.getText().endsWith("line 49\nend"));
		// The scrolled composite must fill the scroller's client area exactly.
		assertEquals(s.getClientArea(), s.scrolledComposite.getBounds());
		// Fifty lines are taller than the 300-pixel shell, so scrolling to the end leaves a
		// positive y origin.
		assertTrue("scrolled to the end", s.scrolledComposite.getOrigin().y > 0);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// This variant sends the line to the given PrintStream, newline included.
		new StyledTextScrollerStreamCheat(shell, new PrintStream(bytes)).appendLine("to the stream");
		assertEquals("to the stream\n", bytes.toString());
	}

	@Test
	public void typingACommandReachesProcessCommand() {
		final List<String> commands = new ArrayList<String>();
		CommandPanel p = new CommandPanel(shell, SWT.NONE) {
			public boolean processCommand(String s) {
				commands.add(s);
				return true;
			}
		};
		show();
		assertEquals(30, p.inputBar.getBounds().height);
		// The input bar is 30 pixels high and sits at the bottom: its top plus 30 equals the
		// client height.
		assertEquals(p.getClientArea().height, p.inputBar.getBounds().y + 30);
		// Backspace at the end of the prompt leaves "> " unchanged.
		p.inputText.invokeAction(ST.DELETE_PREVIOUS);
		assertEquals("Backspace leaves the prompt", "> ", p.inputText.getText());
		// Even with the selection starting on the prompt, the typed text must come out as the
		// command "say hello", with the prompt kept.
		p.inputText.setSelection(0, 1);
		p.inputText.insert("say ");
		p.inputText.append("hello");
		// Enter is sent as a VerifyKey event with doit set, the way a keystroke arrives.
		Event enter = new Event();
		enter.character = '\r';
		enter.doit = true;
		p.inputText.notifyListeners(ST.VerifyKey, enter);
		// processCommand receives the line without its prompt, the input then resets to the
		// prompt, and the panel's own text keeps the echoed line.
		assertEquals(Arrays.asList("say hello"), commands);
		assertEquals("> ", p.inputText.getText());
		assertEquals("> say hello", p.getText());
	}

	@Test
	public void tableShowsEditsAddsMovesAndDeletesRows() throws Exception {
		// This one-element array is the row data of the trailing add row, and the supplier makes
		// each new row as {"new", "0"}.
		final String[] addMarker = { "add" };
		EasyTableManager<String[]> m = new EasyTableManager<String[]>();
		MoveableRowsTableColumn<String[]> moves = new MoveableRowsTableColumn<String[]>(addMarker, () -> new String[] { "new", "0" });
		m.addColumn(moves).addColumn(new EasyTableColumn<String[]>("name")).addColumn(new EasyTableColumn<String[]>("age"));
		Table t = m.createTable(shell);
		m.setData(new ArrayList<String[]>(Arrays.asList(new String[] { "bob", "40" }, new String[] { "ann", "30" })));
		show();
		// Column 0 belongs to the moves column, so name and age show in columns 1 and 2.
		assertEquals("bob|40", t.getItem(0).getText(1) + "|" + t.getItem(0).getText(2));
		// Row 2 is the add row, whose first cell holds an image and empty text.
		assertEquals("add row shows its icon, not the '+' fallback", "", t.getItem(2).getText(0));
		assertNotNull(t.getItem(2).getImage(0));

		// The new row goes in before the add row, at index 2.
		moves.addRow();
		assertEquals(3, m.getData().size());
		assertEquals("new", t.getItem(2).getText(1));
		moves.moveUp(2);
		assertEquals("new", t.getItem(1).getText(1));
		// Deleting bob moves new and ann up, and the add row, whose data is the addMarker array,
		// becomes third.
		moves.deleteRow(0);
		assertEquals("new|ann|add", t.getItem(0).getText(1) + "|" + t.getItem(1).getText(1) + "|" + ((String[]) t.getItem(2).getData())[0]);

		moves.setCanMoveUpDown(false);
		moves.setCanInsert(false);
		// With moving and inserting turned off, delete is the only action left, so activating the
		// editor on row 1 (ann) deletes that row.
		CellEditor click = moves.createCellEditor(t);
		click.setValue(m.getData().get(1));
		click.activate();
		assertEquals("the only action, delete, is taken", 1, m.getData().size());

		final List<String> rollovers = new ArrayList<String>();
		m.addRolloverListener(new EasyTableManager.TableItemRolloverListener() {
			public void onEnterTable() { rollovers.add("enter"); }
			public void onExitTable() { rollovers.add("exit"); }
			public void onEnter(TableItem item, String colId) { }
			public void onExit(TableItem item, String colId) { }
		});
		Event move = new Event();
		move.x = move.y = 5;
		// A move at (5, 5) inside the table fires onEnterTable and the exit event fires
		// onExitTable; the per-item callbacks are not checked.
		t.notifyListeners(SWT.MouseMove, move);
		t.notifyListeners(SWT.MouseExit, new Event());
		assertEquals("[enter, exit]", rollovers.toString());
	}

	@Test
	public void columnEditsWriteTheCellTheyShow() {
		EasyTableManager<String[]> m = new EasyTableManager<String[]>();
		EasyTableColumn<String[]> age = new EasyTableColumn<String[]>("age");
		m.addColumn(new MoveableRowsTableColumn<String[]>(new String[0], () -> new String[2]))
			.addColumn(new EasyTableColumn<String[]>("name")).addColumn(age);
		m.createTable(shell);
		String[] row = { "bob", "40" };
		m.setData(new ArrayList<String[]>(Arrays.asList(new String[][] { row })));
		// age is the third column but shows row[1] because the moves column has no data cell;
		// setValue must write that same cell and leave row[0] alone.
		assertEquals("40", age.getColumnDisplayTextFromRowData(row));
		age.setValue(row, "41");
		assertEquals("41", age.getColumnDisplayTextFromRowData(row));
		assertEquals("bob", row[0]);
	}
}
