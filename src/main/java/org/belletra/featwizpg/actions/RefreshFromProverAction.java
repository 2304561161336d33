/*
 * Reloads the Isabelle parts of a feature domain from the prover, off the calling thread. run
 * starts a pooled background task that calls doRefresh and then clears the main view's lists.
 * doRefresh sends one ML command, reads the first Java-mode reply, and splits its REFRESH field
 * into detectors, tools, top-level schemas and feature mappings. The order matters: old isabelle
 * schemas are removed first, and detectors are added before top-level schemas so those schemas can
 * be found by name. Any failure in doRefresh reaches the caller as a ContextError.
 */
package org.belletra.featwizpg.actions;

import ed.inf.proofgeneral.editor.actions.retargeted.PGRetargetableAction;
import ed.inf.proofgeneral.standalone.ProverCommandResponse;
import org.belletra.java.process.PooledRunnable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.MultiMapping;
import org.belletra.feasch.weightlist.SchemaWithWeight;
import org.belletra.featwizpg.FeatWizMainView;
import org.belletra.isabelle.feasch.IsabelleContext;
import org.belletra.isabelle.feasch.IsabelleDomain;
import org.belletra.isabelle.feasch.IsabelleFeatureDetector;
import org.belletra.isabelle.feasch.IsabelleFeatureHelpers;
import org.belletra.isabelle.feasch.IsabelleFeatureTool;
import org.belletra.isabelle.feasch.IsarCommandMap;

public class RefreshFromProverAction extends PGRetargetableAction {

	/**
	 * View whose domain is refreshed; when null, run only logs an error and returns.
	 */
	FeatWizMainView mv = null;
	public RefreshFromProverAction(FeatWizMainView view) {
		super( FeatWizMainView.getActiveScript() );
		mv = view;
	}
	
	/** causes features and the like to be refreshed from the prover, in a background runnable.
	 * 
	 * downloads detectors, tools, toplevel schemas and the weighted mappings for all features.
	 */
	public void run() {
		if (mv==null) {
			System.err.println("cannot refresh without main view set");
			return;
		}
		
		PooledRunnable t = new PooledRunnable("run feature action") {
			public void run() {
				try {
					// The lists are cleared only after doRefresh returns normally, so a failed
					// refresh leaves them as they were.
					doRefresh(mv.getDomain());
					mv.clearLists("(reloaded features and methods from prover)", false);
					
				} catch (IsabelleContext.ContextError e) {
					// A cause that is an InterruptedException is not printed. Any other cause
					// prints its trace, and an error with no cause prints its own.
					if (e.getCause()!=null) {
						if (!(e.getCause() instanceof InterruptedException))
							e.getCause().printStackTrace();
					} else e.printStackTrace();
					return;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every path, including the early return above, so the action is
					// always released from busy.
					RefreshFromProverAction.this.clearBusy();
				}
			}};
		t.start();
	}
	
	public static void doRefresh(IsabelleDomain d) {
		try {
			// Switches the prover's output to Java mode and then asks for all info on this
			// domain's ML features domain in the same ML block.
			ProverCommandResponse pcr = d.getProver().sendCommand(
					"ML {* FeaturesDomain.set_output_mode \"java\"; " +
					"RefreshTools.print_all_info "+ d.getFeaturesDomainML() + "; *}", false);
			String resps[] = IsabelleFeatureHelpers.getJavaResponses(pcr);
			// No reply is an error; extra replies only cause a warning, and only resps[0] is read
			// from here on.
			if (resps.length == 0)
				throw new IsabelleContext.ContextError("no response to command to refresh with all domain info");
			if (resps.length>1)
				System.err.println("WARNING: multiple output from ML create FeaturesContext command (probably got an error); ignoring subsequent");
			
			// An ERROR field takes priority, so REFRESH is only looked at when the prover reported
			// no error.
			String error = IsabelleFeatureHelpers.getField("ERROR", resps[0]);
			if (error!=null)
				throw new IsabelleContext.ContextError(error);
			
			String refresh = IsabelleFeatureHelpers.getField("REFRESH", resps[0]);
			if (refresh==null)
				throw new IsabelleContext.ContextError("no REFRESH field in prover refresh command output");
			
			// Any of these four lists may be null when its field is absent; each one is
			// null-checked before use below.
			List detectors = IsabelleFeatureHelpers.getMultiField("DETECTORS", "D", refresh);
			List mappings = IsabelleFeatureHelpers.getMultiField("MAPPINGS", "FM", refresh);
			List top_schemas = IsabelleFeatureHelpers.getMultiField("TOP_SCHEMAS", "S", refresh);
			List tools = IsabelleFeatureHelpers.getMultiField("TOOLS", "T", refresh);

			// Drops previously loaded isabelle schemas before the new detectors are added under
			// the same source.
			d.removeExternalSchemas("isabelle");
			if (detectors!=null) {
				for (Iterator di = detectors.iterator(); di.hasNext(); ) {
					d.addSchema("isabelle", new IsabelleFeatureDetector( (String)di.next() ) );
				}
			}
			if (tools!=null) {
				for (Iterator ti = tools.iterator(); ti.hasNext(); ) {
					String ts = ti.next().toString();
					String name = IsabelleFeatureHelpers.getField("NAME", ts);
					// A tool is built from its NAME alone; any other fields in the tool entry are
					// not read.
					d.addTool("isabelle", new IsabelleFeatureTool(name, null));
				}
			}
			if (top_schemas!=null) {
				// The default tool is emptied only when TOP_SCHEMAS is present. Every name that
				// resolves is added with weight 1.0, and unknown names are warned about and
				// skipped.
				d.getDefaultTool().clear();
				for (Iterator si = top_schemas.iterator(); si.hasNext(); ) {
					String s = si.next().toString();
					String name = IsabelleFeatureHelpers.getField("NAME", s);
					if (name!=null) {
						ISchema tls = d.getSchema(name);
						if (tls==null)
							System.err.println("WARNING! no schema known for '"+name+"' at top level");
						else
							d.getDefaultTool().add(new SchemaWithWeight(tls, 1.0));
					}
				}
			}
			
			if (mappings!=null) {
				for (Iterator mi = mappings.iterator(); mi.hasNext(); ) {
					String m = (String)mi.next();
					String f = IsabelleFeatureHelpers.getField("F", m);
					IFeature ff = new SimpleFeature(f);
					// Each feature's mapping is reset to an empty MultiMapping before its MAP
					// entries are added.
					d.putMapping(ff, new MultiMapping(false));
					List maps = IsabelleFeatureHelpers.getMultiField(null, "MAP", m);
					if (maps!=null) {
						for (Iterator mpi = maps.iterator(); mpi.hasNext(); ) {
							String mp = (String)mpi.next();
							String mpm = IsabelleFeatureHelpers.getField("M", mp);
							String type = IsabelleFeatureHelpers.getField("TYPE", mpm);
							if ("NopSchema".equals(type))
								// NopSchema mappings are not added
								continue;
							
							String name = IsabelleFeatureHelpers.getField("NAME", mpm);
							String cmd = IsabelleFeatureHelpers.getField("COMMAND", mpm);
							String ws = IsabelleFeatureHelpers.getField("W", mp);
							// A missing weight is not skipped here: parseDouble(null) throws
							// NullPointerException, which the RuntimeException handler reports as
							// a second warning.
							if (ws==null) System.err.println("WARNING!  refresh found no weight specified in "+mp);
							try {
								double w = Double.parseDouble(ws);
								// Isar command entries take their argument list from the A entries
								// of their own F field, or an empty list when F is absent. Other
								// types are added by feature name, schema name and weight.
								if ("IsarCommandSchema".equals(type)) {
									String mf = IsabelleFeatureHelpers.getField("F", mp);
									List v_args = null;
									if (mf!=null)
										v_args = IsabelleFeatureHelpers.getMultiField(null, "A", mf);
									else
										v_args = new ArrayList();
									
									IMapping cmap = new IsarCommandMap(name, cmd, f, v_args, w);
									d.addMapping(ff, cmap);
									
								} else {
									d.addMapping(f, name, w);
								}
									
							} catch (NumberFormatException e) {
								// A bad entry is reported and skipped, and the loop goes on with
								// the remaining MAP entries.
								System.err.println("WARNING!  refresh got invalid weight in "+mp);
							} catch (RuntimeException e) {
								System.err.println("WARNING! "+e.getMessage()+" when reading "+mp);
							}
						}
					}
				}
			}
		
		} catch (Exception e) {
			// Wraps every failure, including ContextErrors raised above, so the caller sees the
			// original error as the cause.
			throw new IsabelleContext.ContextError("could not refresh from isabelle elements", e);	
		}
	}
}
