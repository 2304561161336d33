/*
 * The host's part, standing in for the Eclipse workbench and Proof General (neither can run here):
 * opens an SWT window, creates the Feature Wizard plug-in and its view on a stand-in site, starts a
 * stand-in prover session (IsabelleStandIn) on the goal or proof script given, processes the
 * script, and runs the display loop.
 *
 *   ./run featwizexample.FeatWizExample 'A & B --> B & A'     (a goal)
 *   ./run featwizexample.FeatWizExample proof.thy             (a file of script commands, one a line)
 */
package featwizexample;

import java.nio.file.Files;
import java.nio.file.Path;

import org.belletra.featwizpg.FeatWizMainView;
import org.belletra.featwizpg.eclipse.ProofgenPlugin;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;

import ed.inf.proofgeneral.ProofGeneralPlugin;
import ed.inf.proofgeneral.document.ProofScriptDocument;
import ed.inf.proofgeneral.editor.actions.retargeted.NextCommandAction;
import ed.inf.proofgeneral.sessionmanager.SessionManager;

public class FeatWizExample implements IViewSite, IActionBars {

	public final Shell shell;
	public final MenuManager menu = new MenuManager("Feature Wizard");
	public final ToolBarManager toolBar = new ToolBarManager(SWT.FLAT);
	public final SessionManager session;
	public final FeatWizMainView view;

	public FeatWizExample(Display display, String script) throws Exception {
		session = new SessionManager(new ProofScriptDocument(script + "\n"), IsabelleStandIn.withShippedData());
		ProofGeneralPlugin.setSomeSessionManager(session);
		new ProofgenPlugin().start(null);

		shell = new Shell(display);
		shell.setText("Feature Wizard");
		shell.setLayout(new GridLayout(1, false));
		MenuManager bar = new MenuManager();
		bar.add(menu);
		shell.setMenuBar(bar.createMenuBar(shell));
		toolBar.createControl(shell);
		SashForm sash = new SashForm(shell, SWT.VERTICAL);
		sash.setLayoutData(new GridData(GridData.FILL_BOTH));
		TextViewer scriptViewer = new TextViewer(sash, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		scriptViewer.setDocument(session.getActiveScript());
		scriptViewer.setEditable(false);
		Composite viewArea = new Composite(sash, SWT.NONE);
		viewArea.setLayout(new GridLayout(1, false));
		view = new FeatWizMainView();
		view.init(this);
		view.createPartControl(viewArea);
		((Composite) viewArea.getChildren()[0]).setLayoutData(new GridData(GridData.FILL_BOTH));
		bar.updateAll(true);
		toolBar.update(true);
		shell.setSize(700, 600);
		shell.open();
		processScript();
	}

	/**
	 * sends the script's commands to the prover, one after another, until one fails or none is
	 * left; done before the view is used, so its insertions are not taken as part of the script
	 */
	void processScript() {
		while (true) {
			NextCommandAction next = new NextCommandAction(null, session);
			next.run();
			while (next.isBusy()) {
				try { Thread.sleep(20); } catch (InterruptedException e) { return; }
			}
			if (!next.getLastJobResult().isOK()) return;
		}
	}

	public IActionBars getActionBars() {
		return this;
	}

	public MenuManager getMenuManager() {
		return menu;
	}

	public ToolBarManager getToolBarManager() {
		return toolBar;
	}

	public void registerContextMenu(MenuManager menuManager, ISelectionProvider selectionProvider) {
	}

	public static void main(String[] args) throws Exception {
		String arg = args.length > 0 ? String.join(" ", args) : "A & B --> B & A";
		String script = Files.isRegularFile(Path.of(arg)) ? Files.readString(Path.of(arg))
			: arg.matches("(?s)\\s*(lemma|theorem)\\b.*") ? arg : "lemma \"" + arg + "\"";
		Display display = new Display();
		FeatWizExample example = new FeatWizExample(display, script);
		while (!example.shell.isDisposed())
			if (!display.readAndDispatch()) display.sleep();
		display.dispose();
		System.exit(0);
	}
}
