/*
 * Shows, for the prover's current proof state, the proof methods that a feature-detection executor
 * cues and the features it detects, and lets the user insert and try those methods in the active
 * proof script. New goals arrive through updateState. It bumps a state sequence number, cancels
 * running work, resets the label and lists, and may start a pooled runner that invokes the "run
 * once" action. That action builds the domain and executor on first use and points the executor at
 * a fresh IsabelleContext whose callbacks refresh the lists. It then waits for the executor to go
 * quiet and may fast-forward by inserting and running cued commands whose weight reaches a
 * threshold. All widget changes are queued to the display thread, and currentListSeqNum with
 * lastExecutorUpdate drops list refreshes that arrive out of date.
 */
package org.belletra.featwizpg;

import ed.inf.proofgeneral.ProofGeneralPlugin;
import ed.inf.proofgeneral.document.ProofScriptDocument;
import ed.inf.proofgeneral.editor.actions.retargeted.NextCommandAction;
import ed.inf.proofgeneral.editor.actions.retargeted.PGRetargetableAction;
import ed.inf.proofgeneral.pgip2html.Converter;
import ed.inf.proofgeneral.sessionmanager.SessionManager;
import org.belletra.java.util.MutableInteger;
import ed.inf.utils.eclipse.DisplayCallable;
import org.belletra.java.process.PooledRunnable;
import ed.inf.utils.process.RunnableWithParams;
import org.belletra.java.process.ThreadCaller;

import java.text.NumberFormat;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import org.belletra.java.logging.FastLogger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.belletra.feasch.features.FeatureRegexMatcher;
import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.NetworkWeightListExecutor;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.ISchemaWeightRecord;
import org.belletra.feasch.weightlist.SchemaWeightMultiSorter.SchemaWeightRecord;
import org.belletra.featwizpg.actions.RefreshFromProverAction;
import org.belletra.featwizpg.eclipse.ProofgenPlugin;
import org.belletra.featwizpg.mainview.FeatureList;
import org.belletra.featwizpg.mainview.MethodList;
import org.belletra.featwizpg.prover.ProverNewProofStateListenerForFeatWiz;
import org.belletra.isabelle.feasch.IsabelleContext;
import org.belletra.isabelle.feasch.IsabelleDomain;
import org.belletra.isabelle.feasch.IsarCommandSchema;
import org.belletra.maths.structs.GoalsRecord;

/**
* Integrates the prover, executor, domain-specific components, and user-facing UI widgets.
*/
public class FeatWizMainView extends ViewPart {

	/**
	 * Both auto-run modes start off. The click threshold of 0.00001 lets almost any cued command
	 * qualify under "Run Automatically", while the settings threshold starts at 1.0. Weights show
	 * 1 to 4 fraction digits: 0.5 prints as "0.5" and 0.123456 as "0.1235". lastExecutorUpdate
	 * starts at -1 so the first executor refresh is never treated as dated.
	 */
	public FeatWizMainView() {
		super();
		weightFormat.setMaximumFractionDigits(4);
		weightFormat.setMinimumFractionDigits(1);
		currentListSeqNum = new AtomicInteger(0);
		lastExecutorUpdate = -1;

		opApplyDone = new IsarCommandSchema("done", "Insert 'done'", "done");
		domain = null;
		executor = null;
		noProverInfoYet = true;
		lastProofStateMsg = null;
		currentStateSeqNo = 0;
		autoDetect = false;
		autoInsertDone = false;
		fastForwardClick = false;
		fastForwardClickThreshhold = 0.00001;
		fastForwardMode = false;
		fastForwardModeThreshhold = 1.0;
		autoRunner = null;
		fastForwardThread = null;
		currentSubgoals = null;
		inserting = false;
		runNextCommandThread = null;

		// Must run before createPartControl, which reads colours for the tab folder and the
		// settings warning label.
		setupColours();

		try {
			// A failure to start the proof-state listener is only printed; the view is still
			// constructed.
			new ProverNewProofStateListenerForFeatWiz().startListeningIfNecessary();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void dispose() {
		// Once removed, the static iterator no longer reaches this view; methodList is disposed
		// and nulled so it is not used afterwards.
		instances.remove(this);
		if (methodList!=null) {
			methodList.dispose();
			methodList = null;
		}
		super.dispose();
	}

	/********************** configuration and instances *************************/
	public static Iterator getInstancesIterator() { return instances.iterator(); }
	/**
	 * Holds views whose createPartControl got as far as registering them, in creation order;
	 * dispose removes them.
	 */
	private static LinkedList<FeatWizMainView> instances = new LinkedList<FeatWizMainView>();

	// colours
	public ColorRegistry colours;
	/**
	 * The anonymous registry fills its colours in an instance initializer. Its get never returns
	 * null for an unknown key: it prints a warning to stderr and returns the dark-red fallback
	 * colour.
	 */
	public void setupColours() {
		colours = new ColorRegistry() {{
            try {
				put("white", new RGB(255,255,255));
				put("black", new RGB(0,0,0));
				put("darkred", new RGB(192,64,64));
				put("colour-for-unknown-colours", new RGB(192,64,64));
            } catch (Exception e) {
				e.printStackTrace();
            } 
		}
			public Color get(String s) {
				Color c = super.get(s);
				if (c==null) {
					System.err.println("WARNING!  Unknown color '"+s+"');");
					c = super.get("colour-for-unknown-colours");
				}
				return c;
			}
		
		};
	}

		
	/********************* ui variables *****************************/

	private Composite viewer;

	// we use a tab folder
	private TabFolder tabFolders = null;


	/**
	 * Holds the goal summary from getSubgoalsInfoMessage, converted for Unicode output.
	 */
	Label currentStateLabel;
	public FeatureList featureList;
	public MethodList methodList;
	public SettingsPanel settingsPanel;

	/**
	 * Lays out a one-column grid with the state label above a tab folder whose tabs are Methods,
	 * Features and Settings, in that order. The actions are made before the menus and toolbar are
	 * filled, because the fill methods add those action fields. The view joins the instances list
	 * only after its widgets exist. Any exception is printed and leaves a partly built view.
	 */
	public void createPartControl(Composite parent) {
		try {

		viewer = new Composite(parent, SWT.NONE);
		{
			GridLayout ll = new GridLayout(1, true);
			viewer.setLayout(ll);
			ll.marginHeight = 3;
			ll.verticalSpacing = 3;
			ll.marginWidth = 3;
    {
			Label l = new Label(viewer, SWT.NONE);
			currentStateLabel = l;
			l.setText("(initialising)");
			l.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }

		// SWT.BOTTOM places the tab strip below the pages.
		tabFolders = new TabFolder(viewer, SWT.BOTTOM);
		tabFolders.setBackground(colours.get("white"));
		tabFolders.setLayoutData(new GridData(GridData.FILL_BOTH));
		{
			TabItem fi2 = new TabItem(tabFolders, SWT.NONE);
			fi2.setText("Methods");
			// methodList must exist before hookContextMenu and hookDoubleClickAction, which both
			// read its viewer.
			methodList = new MethodList();
    {
      Composite c = new Composite(tabFolders, SWT.NONE);
      ll = new GridLayout(1, true);
      ll.marginHeight = 0;
      ll.marginWidth = 0;
      c.setLayout(ll);
      methodList.createPartControl(c);
			// Placeholder rows are plain strings, which the context menu and insert code ignore
			// because they are not schema-weight records.
			methodList.add("(not started)");
      fi2.setControl(c);
    }
			
			TabItem fi1 = new TabItem(tabFolders, SWT.NONE);
			fi1.setText("Features");
			featureList = new FeatureList();
			{
        Composite c = new Composite(tabFolders, SWT.NONE);
        ll = new GridLayout(1, true);
        ll.marginHeight = 0;
        ll.marginWidth = 0;
        c.setLayout(ll);
        featureList.createPartControl(c);
			  featureList.add("(not started)");
        fi1.setControl(c);
			}
			
			TabItem fi3 = new TabItem(tabFolders, SWT.NONE);
			fi3.setText("Settings");
			{
        Composite c = new Composite(tabFolders, SWT.NONE);
        ll = new GridLayout(1, true);
        c.setLayout(ll);
				settingsPanel = new SettingsPanel();
				settingsPanel.createPartControl(c);
        fi3.setControl(c);
			}

		}

		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
		contributeToActionBars();

		instances.add(this);

		// The label text tells apart "no session manager" and "session present but no goals
		// received yet".
		if (ProofGeneralPlugin.getSomeSessionManager()!=null)
			currentStateLabel.setText("(prover info not available yet; run a command)");
		else
			currentStateLabel.setText("(no prover yet)");
		// Keeping this true makes the next updateState proceed even when it receives the same
		// goals object as before.
		noProverInfoYet = true;

		}



		
    } catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * The panel's widgets write straight into the outer view's flags, which updateState and
	 * checkFastForward read. Each checkbox starts from the field's current value.
	 */
	public class SettingsPanel {
		public void createPartControl(Composite c) {
			Label l = new Label(c, SWT.NONE);
			l.setBackground( l.getParent().getBackground() );
			l.setText("Feature Wizard settings:");
			
			
			final Button bAutoDetect = new Button(c, SWT.CHECK);
			bAutoDetect.setText("Auto-detect methods");
			bAutoDetect.setToolTipText("Controls whether the feature detectors run automatically each time a proof state goal is encountered or changed.");
			bAutoDetect.setSelection(autoDetect);
			bAutoDetect.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// updateState reads autoDetect on the next proof-state change; the current
					// state is not rerun.
					autoDetect = bAutoDetect.getSelection();
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});

			final Composite row = new Composite(c, SWT.NONE);
			RowLayout rl = new RowLayout(SWT.HORIZONTAL);
			rl.marginTop = 0;
			rl.marginBottom = 0;
			rl.marginLeft = 0;
			rl.spacing = 12;
			row.setLayout(rl);
			
			final Button bAutoRun = new Button(row, SWT.CHECK);
			bAutoRun.setText("Auto-run method(s) at threshhold");
			bAutoRun.setToolTipText("Controls whether methods cued by the feature detectors are run automatically (if the weight is at or above the specified threshhold); only applies if the lock and processed buffers are in sync and there is no command on the immediately next line");
			bAutoRun.setSelection(fastForwardMode);
			bAutoRun.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					// Makes doingFastForward true, so checkFastForward acts after each quiet run,
					// using the threshold typed below.
					fastForwardMode = bAutoRun.getSelection();
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});

			final Text tAutoRunThreshhold = new Text(row, SWT.BORDER | SWT.RIGHT);
			// The initial text comes from weightFormat, so the default 1.0 shows as "1.0".
			tAutoRunThreshhold.setText( weightFormat.format(fastForwardModeThreshhold) );
			tAutoRunThreshhold.setTextLimit(10);
			try {
				tAutoRunThreshhold.setLayoutData( new RowData(80,SWT.DEFAULT) );
			} catch (Exception e) {}
				
			final Label isAutoRunThreshholdOkayImage = new Label(row, SWT.RIGHT);
			final Label isAutoRunThreshholdOkay = new Label(row, SWT.LEFT);
			{
				// Fixed sizes keep the row from jumping when the warning appears; row.pack below
				// still relays it out.
				isAutoRunThreshholdOkayImage.setLayoutData( new RowData(32,32) );
				isAutoRunThreshholdOkay.setLayoutData( new RowData(200,32) );
				isAutoRunThreshholdOkay.setForeground(colours.get("darkred"));
				final Image notOkayImage = new Image(Display.getCurrent(), ProofgenPlugin.getIconFile("bullet-bang.gif"));
				// The icon image is owned here and freed together with its label.
				isAutoRunThreshholdOkayImage.addDisposeListener(ev -> notOkayImage.dispose());
				
				tAutoRunThreshhold.addModifyListener(new ModifyListener() {
					// Only a parsed value above zero is stored, so invalid or non-positive text
					// keeps the previous threshold. The widgets change only when the shown state
					// is wrong, which is what (image present) == okay detects. Typing "0" with no
					// image showing gives false == false, so the warning appears. Typing "2.5"
					// while the warning shows gives true == true, so it is cleared.
					public void modifyText(ModifyEvent e) {
						String t = tAutoRunThreshhold.getText();
						boolean okay = false;
						double nd = 0;
						try {
							nd = Double.parseDouble(t);
							okay = nd > 0.0;
						} catch (Exception ex) {}
						if (okay) fastForwardModeThreshhold = nd;
						if ((isAutoRunThreshholdOkayImage.getImage()!=null) == okay) {
							if (okay) {
								isAutoRunThreshholdOkayImage.setImage(null);
								isAutoRunThreshholdOkay.setText("");
							} else {
								isAutoRunThreshholdOkayImage.setImage(notOkayImage);
								isAutoRunThreshholdOkay.setText("(must be a positive real)");
							}
							
							isAutoRunThreshholdOkay.update();
							row.pack(true);
						}
					}
				});
					
			}

			final Button bInsertDone = new Button(c, SWT.CHECK);
			bInsertDone.setText("Automatically insert 'done'");
			bInsertDone.setToolTipText("Controls whether the word 'done' is inserted when a proof is completed.");
			bInsertDone.setSelection(autoInsertDone);
			bInsertDone.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					autoInsertDone = bInsertDone.getSelection();
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});

			final Button bTraceFeatures = new Button(c, SWT.CHECK);
			bTraceFeatures.setText("Trace feature detector firing");
			bTraceFeatures.setToolTipText("Controls whether details about feature detectors firing is displayed to stdout.");
			bTraceFeatures.setSelection(false);
			// Matches the unchecked initial state of the box; toggling switches that logger
			// between FINE and WARNING.
			FastLogger.setLoggerLevel("org.belletra.feasch.features", Level.WARNING);
			bTraceFeatures.addSelectionListener(new SelectionListener() {
				public void widgetSelected(SelectionEvent e) {
					FastLogger.setLoggerLevel("org.belletra.feasch.features", 
							bTraceFeatures.getSelection() ? Level.FINE : Level.WARNING );
				}
				public void widgetDefaultSelected(SelectionEvent e) {}
			});
		}
  }

  /**
   * Uses the default locale's number format, so separators follow the platform locale.
   */
  public NumberFormat weightFormat = NumberFormat.getNumberInstance();

	public void setFocus() {
	}

	private Action doubleClickAction;
	private PGRetargetableAction actionRunOnce;
	private PGRetargetableAction actionInterrupt;
	private PGRetargetableAction actionRefresh;
	private PGRetargetableAction actionInsert;
	private PGRetargetableAction actionInsertAndRun;
	private PGRetargetableAction actionRunForever;
	private Action actionClear;
	
	/**
	 * currentListSeqNum is incremented for every queued list refresh; lastExecutorUpdate records
	 * the counter value at the last applied executor refresh, or -1 after a message or 'done'
	 * refresh.
	 */
	AtomicInteger currentListSeqNum;
	int lastExecutorUpdate;
	
	final IsarCommandSchema opApplyDone;
	IsabelleDomain domain;
	NetworkWeightListExecutor executor;
	
	boolean noProverInfoYet;
	public String lastProofStateMsg;
	/**
	 * Incremented on each accepted proof-state change; queued display work compares its captured
	 * copy and skips itself if a newer state has arrived.
	 */
	int currentStateSeqNo;
	boolean autoDetect;
	boolean autoInsertDone;
	/**
	 * Set by "Run Automatically" and cleared by Interrupt, by a state with nothing to run, or when
	 * checkFastForward finds no command that succeeds.
	 */
	boolean fastForwardClick;
	double fastForwardClickThreshhold;
	boolean fastForwardMode;
	double fastForwardModeThreshhold;
	PooledRunnable autoRunner;
	Thread fastForwardThread;
	GoalsRecord currentSubgoals;
	/**
	 * Set while insertCommandAndRemoveOnFail is running, so a second insertion returns false
	 * instead of editing the document at the same time.
	 */
	boolean inserting;
	Thread runNextCommandThread;

	/**
	 * Because the menu is emptied each time it is shown, fillContextMenu rebuilds it from the
	 * current selection. Registering with the site lets other contributions target the "additions"
	 * separator.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				FeatWizMainView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(methodList.getViewer().getControl());
		methodList.getViewer().getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, methodList.getViewer());
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionRunOnce);
		manager.add(actionRunForever);
		manager.add(actionInterrupt);
		manager.add(new Separator());
		manager.add(actionClear);
		manager.add(actionRefresh);
	}

	private void fillContextMenu(IMenuManager manager) {
		try {
			// The insert entries appear only for a record whose schema is an IsarCommandSchema; a
			// plain string row gets just the separator. An interrupt while reading the selection
			// is ignored.
			Object obj = methodList.getSelection();
			if (obj!=null && obj instanceof ISchemaWeightRecord) {
				ISchemaWeightRecord sw = (ISchemaWeightRecord)obj;
	  		if (sw.getSchema() instanceof IsarCommandSchema) {
					manager.add(actionInsertAndRun);
					manager.add(actionInsert);
	  		}
			}
		} catch (InterruptedException ex) {}

		manager.add(new Separator("additions"));
	}

	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionRunOnce);
		manager.add(actionRunForever);
		manager.add(actionInterrupt);
		manager.add(new Separator());
		manager.add(actionClear);
		manager.add(actionRefresh);
		manager.add(new Separator());
	}

	private void hookDoubleClickAction() {
		// A double-click inserts and runs the selected method and removes it again if it fails.
		if (methodList.getViewer()!=null)
			methodList.getViewer().addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					doubleClickAction.run();
				}
			});
	}

	public static String getUnicodeOutput(String msg) {
		// Expects a session manager to exist; it is called only for the state label, after goals
		// have arrived.
		return ProofGeneralPlugin.getSomeSessionManager().getProver().getSymbols().useUnicodeForOutput(msg, false);
	}

	/** the script the actions act on; the domain may not be made yet, so the session is asked */
	public static ProofScriptDocument getActiveScript() {
		SessionManager sm = ProofGeneralPlugin.getSomeSessionManager();
		return sm==null ? null : sm.getActiveScript();
	}


	/**
	 * Each retargetable action is bound to the active script at the time it is made, which may be
	 * null before a session exists.
	 */
	private void makeActions() {
		/******************** interrupt ************************/
		actionInterrupt = new PGRetargetableAction(getActiveScript()) {
			public void run() {
				// Clearing the click flag first stops updateState from launching another automatic
				// run.
				fastForwardClick = false;
				cancelActions();
			}
		};
		actionInterrupt.setText("Interrupt Wizard");
		actionInterrupt.setToolTipText("Interrupt the feature wizard");
		actionInterrupt.setImageDescriptor(ProofgenPlugin.getImageDescriptor("icons/stop.gif"));

		/******************** run once ************************/
		actionRunOnce = new PGRetargetableAction(getActiveScript()) {
				public void run() {
					// Captures the state number so the queued list clear is skipped if the proof
					// state has already moved on.
					final int myStateSeqNo = currentStateSeqNo;
					// first clear the lists
					new RunnableWithParams(null) {
							public void run() {
								if (myStateSeqNo != currentStateSeqNo) return;
  							// With no goals the lists are not cleared here;
  							// updateListsWithApplyDone fills them below instead.
  							if (currentSubgoals!=null && currentSubgoals.count>0) {
									try {
										clearLists("(running)", true);
									} catch (InterruptedException e) {}
								}
							}
					}.callDefaultDisplayAsyncExec();
					// and now do the work in a pooled thread
					new PooledRunnable("run feature action") {
						public void run() {
							// we set success at the end, so we can use updateListsWithMessage
							boolean success = false;
							try {
  							// Recording the worker lets cancelActions interrupt it, and lets
  							// insertCommandAndRemoveOnFail avoid claiming it as
  							// runNextCommandThread.
  							if (doingFastForward())
									fastForwardThread = Thread.currentThread();
								
								if (currentSubgoals!=null && currentSubgoals.count>0) {
									// The domain is made on first use (here or by Refresh), the
									// executor on the first run.
									getDomain();
									if (executor==null) {
										// The executor is made once and reused across runs.
										// Reaching below threshold triggers a decisive refresh, so
										// empty lists say "(no methods cued)" rather than
										// "...yet".
										executor = new NetworkWeightListExecutor(null) {
											@Override
											protected void onBelowThreshhold() {
												super.onBelowThreshhold();
												updateListsFromExecutor(true);
												updateButtonsAsync();
											}
										};
									}
									// A fresh context per run means that features and cues from an
									// earlier proof state are not carried over. Each found feature
									// or cued schema triggers a non-decisive refresh.
									IsabelleContext context = new IsabelleContext(domain) {
										@Override
										public void onFeatureFound(ISchema fd, IFeature f, IMapping map) {
											super.onFeatureFound(fd, f, map);
											updateListsFromExecutor(false);
										}
										@Override
										public void onOperatorSchemaCued(IOperatorSchema op, Object message, Object param) {
											super.onOperatorSchemaCued(op, message, param);
											updateListsFromExecutor(false);
										}
									};
  								
									// if the executor has a context and is not finished, release it and wait for it to finish
									if (executor.getContext()!=null && !executor.getStatus().equals(IExecutor.Status.FINISHED)) {
										// The previous context's run must end before
										// switchContext, so it is released and this thread blocks
										// until it finishes.
										executor.release();
										executor.waitForFinish();
									}

									executor.switchContext(context);
									// Seeds the executor with the domain's default tool, with a
									// null parameter, before it starts.
									domain.getDefaultTool().cue(executor, null);
									updateListsFromExecutor(false);
									executor.start();
									updateButtonsAsync();

									// Blocks this pooled thread until the executor goes quiet.
									// Fast-forward is tried only if it went quiet because cues
									// fell below the threshold.
									executor.waitForQuiet();
									if (executor.isBelowThreshhold())
										checkFastForward();
									updateButtonsAsync();
								} else {
									// When the goal count is 0 the proof is finished, so the list
									// offers only the fixed 'done' entry, and with autoInsertDone
									// set it is inserted and run at once.
									updateListsWithApplyDone();
									if (autoInsertDone)
										insertCommandAndRemoveOnFail(true, true, opApplyDone);
								}

								// success is left false on an interrupt as well, so the finally
								// block shows the problem message even though nothing is logged.
								success = true;
								
							} catch (InterruptedException ex) {
								// if interrupted we don't log the error
							} catch (IsabelleContext.ContextError e) {
								System.err.println(e.getMessage());
								if (e.getCause()!=null) e.getCause().printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// if error, tell the user
								fastForwardThread = null;
								if (!success) {
									try {
										success = true;
										updateListsWithMessage("(problems, see output for more details)");
									} catch (Exception e) {}
								}
							}
						}
					}.start();

				}
		};
		actionRunOnce.setText("Run Feature Wizard Once");
		actionRunOnce.setToolTipText("Run the feature wizard on the current state");
		actionRunOnce.setImageDescriptor(ProofgenPlugin.getImageDescriptor("icons/fwd.gif"));

		/******************** run until done ************************/
		actionRunForever = new PGRetargetableAction(getActiveScript()) {
				public void run() {
					// Sets the click flag, so the near-zero click threshold applies, and then runs
					// "run once" off the UI thread. While the flag stays set, each new proof state
					// makes updateState run it again.
					new PooledRunnable() {
						public void run() {
  						fastForwardClick = true;
							actionRunOnce.run();
						}
					}.start();
				}
		};
		actionRunForever.setText("Run Feature Wizard Automatically");
		actionRunForever.setToolTipText("Run the feature wizard until it's done");
		actionRunForever.setImageDescriptor(ProofgenPlugin.getImageDescriptor("icons/down.gif"));

		/******************** clear ************************/
		actionClear = new Action() {
			public void run() {
				try {
					// Empties both lists without a message and without waiting for the display
					// thread.
					clearLists(null, false);
				} catch (InterruptedException e) {}
			}
		};
		actionClear.setText("Clear");
		actionClear.setToolTipText("Clear all found methods and features");
		actionClear.setImageDescriptor(ProofgenPlugin.getImageDescriptor("icons/console_clear.gif"));		

		
		/******************** refresh definitions ************************/
		actionRefresh = new RefreshFromProverAction(this);
		actionRefresh.setText("Refresh Detectors from Isabelle");
		actionRefresh.setToolTipText("Refresh the list of available detectors and mappings from Isabelle");
		actionRefresh.setImageDescriptor(ProofgenPlugin.getImageDescriptor("icons/refresh.gif"));		
		
		/******************** double-click ************************/
		doubleClickAction = new Action() {
			public void run() {
				// Calls insertCurrentCommand with run and remove both true; that method does the
				// work on its own pooled thread.
				insertCurrentCommand(true, true);
			}
		};

		/******************** insert and run ************************/
		actionInsertAndRun = new PGRetargetableAction(getActiveScript()) {
			public void run() {
				// The action is captured so its busy state is cleared after the worker ends, even
				// if the insert throws.
				final PGRetargetableAction action = this;
				new PooledRunnable() {
					public void run() {
						try {
							insertCurrentCommand(true, true);
						} finally {
							action.clearBusy();
						}					
	  			}
				}.start();
			}
		};
		actionInsertAndRun.setText("Try method");
		actionInsertAndRun.setToolTipText("Insert method command text and try running the method");
		actionInsertAndRun.setImageDescriptor(ProofgenPlugin.getImageDescriptor("icons/fwd.gif"));		


		/******************** insert ************************/
		actionInsert = new PGRetargetableAction(getActiveScript()) {
			public void run() {
				final PGRetargetableAction action = this;
				new PooledRunnable() {
					public void run() {
						try {
							// Inserts the text only: no run, and so no removal on failure.
							insertCurrentCommand(false, false);
						} finally {
							action.clearBusy();
						}					
	  			}
				}.start();
			}
		};
		actionInsert.setText("Insert method");
		actionInsert.setToolTipText("Insert method command text in the document without running it");
		actionInsert.setImageDescriptor(PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_TOOL_PASTE));

		
	}

	/**
	 * Runs on the display thread. With wait true the caller blocks until the lists are replaced. A
	 * non-null message becomes the only row in both lists.
	 */
	public void clearLists(final String message, boolean wait) throws InterruptedException {
		DisplayCallable c = new DisplayCallable() {
			public Object run() {
				methodList.clear();
				featureList.clear();
				if (message!=null) {
					methodList.add(message);
					featureList.add(message);
				}
				return null;
			}
		};
		if (wait) c.runDisplayWaiting();
		else c.runDisplay();
	}

	/**
	 * A non-decisive refresh is dropped if its number is below lastExecutorUpdate; decisive ones
	 * always apply. For example, requests 5 and 6 are queued and 6 runs first, setting
	 * lastExecutorUpdate to the counter, which is 6 or more; then 5 is skipped. Storing the
	 * counter rather than its own number also lets any request issued before this one ran, such as
	 * 7, still apply.
	 */
	public void updateListsFromExecutor(boolean isDecisive) {
		final boolean _isDecisive = isDecisive;
		final int myListSeqNum = currentListSeqNum.incrementAndGet();
		
		new DisplayCallable() {
			public Object run() {
				// ignore results that are "dated"
				if (!_isDecisive && myListSeqNum < lastExecutorUpdate) return null;
  			lastExecutorUpdate = currentListSeqNum.get();
  			
  			methodList.clear();
  			// If there is no executor or it has no context yet, control falls through to the "(no
  			// data available)" rows.
  			if (executor!=null) {
  				if (executor.getContext()!=null) {
  					int count=0;
  					for (ISchemaWeightRecord sw: executor.getCuedOperators()) {
  						methodList.add(sw);
  						count++;
  					}
  					if (count==0) {
  						if (_isDecisive) methodList.add("(no methods cued)");
  						else methodList.add("(no methods cued yet)");
  					}

  					featureList.clear();
  					count=0;
  					// Lists every feature on the context's blackboard by its toString form.
  					for (IFeature f: executor.getContext().getBlackboard().getFeatures(FeatureRegexMatcher.ALL)) {
  						featureList.add(f.toString());
  						count++;
  					}
  					if (count==0) {
  						if (_isDecisive) featureList.add("(no features detected)");
  						else featureList.add("(no features detected yet)");
  					}
  					
  					return null;
  				}
  			}
  			
  			// no executor data
  			methodList.clear();
  			methodList.add("(no data available)");
  			featureList.clear();
  			featureList.add("(no data available)");
  			
  			return null;
			}
		}.runDisplay();
	}

	// a fixed-weight record for the 'done' command
	private ISchemaWeightRecord swApplyDone() {
		// Returns a new record on each call; setData stores nothing, so success marks set on it
		// are not kept.
		return new ISchemaWeightRecord() {
			public ISchema getSchema() { return opApplyDone; }
			public double getWeight() { return 1.0; }
			public boolean isAlreadyHandled() { return false; }
			public int getUpdateCount() { return 0; }
			public long getCreationTime() { return 0; }
			public long getLastUpdateTime() { return 0; }
			public Object getData() { return null; }
			public Object setData(Object obj) { return null; }
		};
	}
	
	public void updateListsWithApplyDone() {
		// ignore other results that are "dated"
		final int myListSeqNum = currentListSeqNum.incrementAndGet();
		new DisplayCallable() {
			public Object run() {
  				// Resetting to -1 lets the next executor refresh apply whatever its number. The
  				// list change itself is skipped if any later list request was issued.
  				lastExecutorUpdate = -1;
				if (myListSeqNum!=currentListSeqNum.get()) return null;
				
  			methodList.clear();
  			methodList.add(swApplyDone());
  			featureList.clear();
  			featureList.add("(no proof goals detected)");
  			
  			return null;
			}
		}.runDisplay();
	}
	
	public void updateListsWithMessage(final String message) {
		// ignore other results that are "dated"
		final int myListSeqNum = currentListSeqNum.incrementAndGet();
		new DisplayCallable() {
			public Object run() {
  			// Same ordering rule as updateListsWithApplyDone: the newest request wins, and later
  			// executor refreshes are not treated as dated.
  			lastExecutorUpdate = -1;
				if (myListSeqNum!=currentListSeqNum.get()) return null;

  			methodList.clear();
  			methodList.add(message);
  			featureList.clear();
  			featureList.add(message);
  			
  			return null;
			}
		}.runDisplay();
	}

	// tries the cued commands at or above the threshhold in turn, stopping at the first that succeeds
	void checkFastForward() throws InterruptedException {
		// Without the click flag, the mode also requires the document to have no command waiting
		// right after the lock point.
		if (!doingFastForward()) return;
		if (!fastForwardClick && !docHasNoImmediateNextCommand()) return;
  	// Tries records in the executor's order and stops at the first whose weight is below the
  	// threshold. Schemas that are not IsarCommandSchema are skipped. For example, with threshold
  	// 1.0 and weights 1.5 (fails), 1.2 (succeeds) and 0.8, the first is marked -1, the second 1,
  	// and the method returns.
  	Iterator cued = executor.getCuedOperators().iterator();
  	while (cued.hasNext()) {
  		final ISchemaWeightRecord sw = (SchemaWeightRecord)cued.next();
  		if (sw.getWeight()>=doingFastForwardThreshhold()) {
  			if (sw.getSchema() instanceof IsarCommandSchema) {
					// Checking before each attempt lets Interrupt stop the loop between commands.
					if (Thread.currentThread().isInterrupted()) throw new InterruptedException();
  				methodList.setSelection(sw);
  				boolean cmdgood = insertCommandAndRemoveOnFail(true, true, (IsarCommandSchema)sw.getSchema());
					// Marks the record 1 or -1 and redraws its row so the list shows whether it
					// worked.
					sw.setData(cmdgood ? 1 : -1);
  				new DisplayCallable() {
  					public Object run(Object[] p) {
  						methodList.getViewer().update(p[0], null);
  						return null;
  					}
  				}.runDisplay(new Object[] {sw});
					// Returning on success leaves fastForwardClick set, so the proof-state change
					// that follows continues the automatic run.
					if (cmdgood) return;
  			}
  		} else break;
  	}
  	// No qualifying command succeeded, so the selection is cleared and click-driven
  	// fast-forwarding ends.
  	methodList.setSelection(null);
  	fastForwardClick = false;
	}

	/**
	 * Synchronized so concurrent first calls, from a run or from Refresh, build only one domain.
	 */
	public synchronized IsabelleDomain getDomain() {
		if (domain==null) domain = new IsabelleDomain(ProofGeneralPlugin.getSomeSessionManager());
		return domain;
	}
	
	public void cancelActions() {
		// Interrupts both workers and forgets them. The executor is suspended only while it is not
		// quiet.
		if (fastForwardThread!=null) fastForwardThread.interrupt();
		if (runNextCommandThread!=null) runNextCommandThread.interrupt();
		fastForwardThread = null;
		runNextCommandThread = null;
		if (executor!=null && !executor.getStatus().isQuiet()) {
			executor.suspend();
		}
	}
	
	public void updateButtons() {
		// Both run actions are always re-enabled; workers reach this through updateButtonsAsync.
		actionRunOnce.setEnabled(true);
		actionRunForever.setEnabled(true);
	}

	public void updateState(GoalsRecord newSubgoals) {
		// Repeating the same goals object is ignored once prover info has been seen; otherwise the
		// state number is bumped and running work is cancelled.
		if (currentSubgoals==newSubgoals && !noProverInfoYet) return;
		currentStateSeqNo++;
		noProverInfoYet = false;
	  currentSubgoals = newSubgoals;
	  try {
			cancelActions();
	  } catch (Exception e1) { }

		final String proofStateMsg = getSubgoalsInfoMessage();
    final int myStateSeqNo = currentStateSeqNo;

		new RunnableWithParams(null, "LatestView call to setText") {
				public void run() {
    			if (myStateSeqNo!=currentStateSeqNo) return;
					// No goals record means not in a proof, a positive count means "not run yet",
					// and a count of 0 means all goals are proven.
					String list_msg = getCurrentSubgoalsInfo()==null ? "(no current goal)" : 
  							getCurrentSubgoalsInfo().count>0 ? "(not run yet)" : "(all goals proven)";
  				methodList.clear();
  				methodList.add(list_msg);
  				featureList.clear();
  				featureList.add(list_msg);

					currentStateLabel.setText(getUnicodeOutput(proofStateMsg));
				}
		}.callDefaultDisplayAsyncExec();
							
		// A run starts for open goals with autoDetect or the click flag, or for a count of 0 with
		// autoInsertDone. For example, count 0 with autoInsertDone off, or a null record, takes
		// the else branch and ends click mode.
		if (currentSubgoals!=null && 
			(currentSubgoals.count>0 || (autoInsertDone))) {
			if (autoDetect || fastForwardClick || (autoInsertDone && currentSubgoals.count==0)) {
				// Synchronized so only one automatic runner exists; a runner from an earlier state
				// is interrupted first.
				synchronized(FeatWizMainView.this) {
					if (autoRunner!=null) autoRunner.interrupt();
  				autoRunner = new PooledRunnable() {
  					public void run() {
  						try {
  							// wait for the run action to become enabled before running
								while (!actionRunOnce.isEnabled())
								{
									Thread.sleep(100);
								}
							  actionRunOnce.run();
  						} catch (InterruptedException ex) {
  						} catch (Exception e) {
									  e.printStackTrace();
  						}
  						clearCurrentThread();
  					}
  				};
  				autoRunner.start();
				}
			}
		} else {
			// nothing to run, so stop fast-forwarding
			fastForwardClick = false;
		}
	}

	public boolean doingFastForward() {
		// True when either the "Run Automatically" click or the settings checkbox is active.
		if (fastForwardClick || fastForwardMode) return true;
		return false;
	}

	public double doingFastForwardThreshhold() {
		// The click threshold takes precedence, so "Run Automatically" tries almost any cued
		// command even when the checkbox threshold is higher.
		if (fastForwardClick) return fastForwardClickThreshhold;
		return fastForwardModeThreshhold;
	}

	public GoalsRecord getCurrentSubgoalsInfo() {
			return currentSubgoals;
	}
	
	public String getSubgoalsInfoMessage() {
		  // For example, a count of 3 gives "Current subgoal (of 3): " followed by the first
		  // subgoal.
		  if (currentSubgoals==null) return "(not in a proof)";
	    else if (currentSubgoals.count == 0) return "No subgoals!";
	    else if (currentSubgoals.count == 1) return "Goal: "+currentSubgoals.firstSubgoal;
	    else return "Current subgoal (of "+currentSubgoals.count+"): "+currentSubgoals.firstSubgoal;
	}

	/** returns true if the process point and lock point are the same
	* and either the whitespace around the lock point contains more than one newline
	* or there is only whitespace after it,
	* i.e. there is nothing else to be done in this proof script line */
	public boolean docHasNoImmediateNextCommand() {
		try {
			// Returns false before any domain exists, when the lock and processed offsets differ,
			// or on any exception. Whitespace is scanned backwards from the lock offset, never
			// reaching index 0, and forwards from the next character, counting newlines. For
			// example, a lock offset on the newline after "apply simp" followed by a blank line
			// counts 2 newlines and gives true; a single newline before more text gives false
			// unless the scan reaches the end.
			if (domain==null) return false;
			final ProofScriptDocument d = domain.getSessionManager().getActiveScript();
			Boolean result = (Boolean) new DisplayCallable() {
				public Object run() {
					try {
						if (d.getLockOffset() != d.getProcessedOffset())
							return Boolean.FALSE;
						int lookbefore = d.getLockOffset();
						int lookafter = d.getLockOffset()+1;
						int numReturns = 0;
						while (lookbefore>0 && Character.isWhitespace(d.getChar(lookbefore))) {
							if (d.getChar(lookbefore)=='\n') numReturns++;
							lookbefore--;
						}
						while (lookafter<d.getLength() && Character.isWhitespace(d.getChar(lookafter))) {
							if (d.getChar(lookafter)=='\n') numReturns++;
							lookafter++;
						}
						if ((numReturns>1 || lookafter>=d.getLength()))
							return Boolean.TRUE;
						return Boolean.FALSE;
					} catch (Exception e) {
						return Boolean.FALSE;
					}
				}
			}.runDisplayWaiting();
			return result;
		} catch (Exception e) {
			return false;
		}
	}

	// attempts to insert and run a command, cancelling if the run is unsuccessful
	// should be called in a separate thread
	/** inserts the command, preceded by a newline, just after the processed offset;
	 * if run, waits for done
	 * if removeOnFail, removes the command if it fails
	 */
	public boolean insertCommandAndRemoveOnFail(final boolean run, final boolean removeOnFail, final IsarCommandSchema c) throws InterruptedException {
		// there's a race condition here but it isn't show stopper
		if (inserting) return false;
		// The check and the set happen together under the view's lock, so only one caller
		// proceeds; the check just above returns early without taking the lock.
		synchronized(this) {
			if (inserting) return false;
			inserting = true;
		}

		final MutableInteger inserted = new MutableInteger(0);
		try {
      // The fast-forward worker is already tracked in fastForwardThread, so only other callers are
      // recorded for cancelActions to interrupt.
      if (fastForwardThread!=Thread.currentThread())
	      runNextCommandThread = Thread.currentThread();
  		if (executor==null || domain==null) return false;
  		SessionManager sm = domain.getSessionManager();
  		if (sm==null) return false;
  		final ProofScriptDocument doc = sm.getActiveScript();
  		if (doc==null) return false;
  		// Text is inserted only when nothing is queued between the processed point and the lock
  		// point.
  		if (doc.getLockOffset()>doc.getProcessedOffset())
  			// only add if lock and processed are in the same place
  			return false;
			// The leading newline puts the command on its own line after the processed text.
			final String command = Converter.plainConverter.getPlaintext("\n"+c.getCommand());
	    System.out.println("inserting "+command);

			// The text goes one character past the processed offset: with a processed offset of
			// 100, it is inserted at 101.
			final int offset = doc.getProcessedOffset();
			
			// write the text
			new DisplayCallable("update command") {
				public Object run() throws Exception {
					// The inserted flag makes the write happen at most once, even if the display
					// callable were run again.
					synchronized(inserted) {
						if (inserted.get()!=0) return null;
						inserted.set(1);
					}
					doc.replace( offset+1, 0,
						command);
					return null;
				}
			}.runDisplayWaiting();

			// An insert-only call reports success once the text is written.
			if (!run) return true;
			
			// done wakes threads waiting on this action's own monitor. The caller polls every 50
			// ms until the action is idle and enabled. run and wait are inside the same
			// synchronized block, so the notify cannot arrive between the busy check and the wait.
			final NextCommandAction mySendCommand = new NextCommandAction(null, sm) {
				public void done(IJobChangeEvent event) {
					super.done(event);
					synchronized(this) {
						notifyAll();
					}
				}
			};
			while (mySendCommand.isBusy() || !mySendCommand.isEnabled()) {
				Thread.sleep(50);
			}
			synchronized(mySendCommand) {
				mySendCommand.run();
				
				if (mySendCommand.isBusy())
					mySendCommand.wait();
				
				// Success is judged only from the last job result being OK.
				if (mySendCommand.getLastJobResult().isOK())
					return true;
			}
			
			if (removeOnFail)
				new DisplayCallable("update command") {
					public Object run() throws Exception {
						doc.removeQueueRegion();
						doc.replace( offset+1, command.length(), "");
						return null;
					}
				}.runDisplayWaiting();
      
      return false;
			
		} catch (InterruptedException e) {
			// Interrupts pass through to the caller; any other exception is wrapped as a runtime
			// exception.
			throw e;
		} catch (Exception e) {
			throw new ThreadCaller.RuntimeExceptionWrapper(e);
		} finally {
  		// Runs on every exit, including the early false returns, so the inserting flag never stays
  		// set.
  		runNextCommandThread = null;
		  inserting = false;
		}
	}
	
	public void insertCurrentCommand(final boolean run, final boolean remove) {
		try {
  			// A null selection or a string placeholder row does nothing; a record with a non-Isar
  			// schema is reported on stderr.
  			Object obj = methodList.getSelection();
  			if (obj==null) return;
  			if (obj instanceof ISchemaWeightRecord) {
  				final ISchemaWeightRecord sw = (ISchemaWeightRecord)obj;
  				if (sw.getSchema() instanceof IsarCommandSchema) {
  					// Insertion blocks until the prover finishes, so it runs on a pooled thread.
  					// When run is true, the row is marked 1 or -1 and redrawn.
  					new PooledRunnable() {
  						public void run() {
  							try {
	  							boolean result = insertCommandAndRemoveOnFail(run, remove, (IsarCommandSchema)sw.getSchema());

									if (run) {
										// update visual feedback
										sw.setData(result?1:-1);
										new DisplayCallable() {
											public Object run() {
												methodList.getViewer().update(sw, null);
												return null;
											}
										}.runDisplay();
										
									}
  							} catch (InterruptedException e) {
  							} catch (Exception e) {
  								e.printStackTrace();
  							}
  						}
  					}.start();
  				} else 
						System.err.println("FeatWizMainView told to run '"+sw.getSchema()+"', not an IsarCommandSchema");
  			}
		} catch (Exception e ) {
			e.printStackTrace();
	  }

	}

	private void updateButtonsAsync() {
		// Queues updateButtons on the display thread without waiting, so executor callbacks and
		// workers can call it.
		new DisplayCallable("update buttons") {
			public Object run() {
				updateButtons();
				return null;
			}
		}.runDisplay();
	}

}
