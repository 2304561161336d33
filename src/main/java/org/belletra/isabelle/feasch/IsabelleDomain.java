/*
 * Ties a basic feature domain to a running Isabelle prover and keeps track of which schemas were
 * added under which external group name. initWithSM binds or rebinds the ProverInterface to a
 * session manager, switches the ML features output to java mode, checks that a random label echoes
 * back, and only then refreshes the domain from the prover. initWithProverInterface instead takes
 * a ready prover with no check or refresh. getProver fails until one of these has set the prover.
 * Schemas added with a group are also stored in that group's list, so removeExternalSchemas can
 * later drop the whole group, tools included.
 */
package org.belletra.isabelle.feasch;

import ed.inf.proofgeneral.sessionmanager.SessionManager;
import ed.inf.proofgeneral.standalone.ProverCommandResponse;
import ed.inf.proofgeneral.standalone.ProverInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.belletra.feasch.basic.BasicDomain;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IMapping;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.MultiMapping;
import org.belletra.feasch.weightlist.SchemaWithWeight;
import org.belletra.featwizpg.actions.RefreshFromProverAction;
import org.belletra.featwizpg.feasch.IFeatureTool;
import org.belletra.java.util.General;

/**
 * extends BasicDomain to add Isabelle-specific functionality in particular
 * loading Isabelle-specific ML features and operations, and handling Isabelle
 * command executions.
 */
public class IsabelleDomain extends BasicDomain {

	Logger log = Logger.getLogger("org.belletra.isabelle.feasch");
	
	public IsabelleDomain(SessionManager sm) {
		super("isabelle");
		initWithSM(sm);
	}
	public IsabelleDomain(ProverInterface prover) {
		super("isabelle");
		initWithProverInterface(prover);
	}

	public ProverInterface getProver() { 
		if (prover==null)
			throw new RuntimeException("IsabelleDomain not initialised with session manager yet"); 
		return prover; 
	}
	ProverInterface prover=null;
	SessionManager sm=null;
	public SessionManager getSessionManager() { return sm; }
	
	public void initWithProverInterface(ProverInterface prover) {
		sm = null;
		this.prover = prover;
	}

	/** configured by a session manager, will load features in Isabelle ML */
	public synchronized void initWithSM(SessionManager sm) {
		// Work is done only when there is no prover yet, the prover is bound to another session
		// manager, or this domain last saw a different one, so repeated calls with the same
		// manager do nothing.
		if (prover==null || sm!=prover.sm || this.sm!=sm) {
			try {
				this.sm = sm;
				if (prover==null) prover = new ProverInterface(sm);
				else if (prover.sm != sm) prover.init(sm);
				
				// The random suffix makes the expected echo unique, so stale or unrelated output
				// cannot pass; exactly one response equal to this label is accepted.
				String label = "SUCCESS--"+General.makeRandomId(4);
				ProverCommandResponse pcr = 
				  getProver().sendCommand(
					"ML {* " +
						"FeaturesDomain.set_output_mode \"java\"; " +
						"FeaturesDomain.output \""+label+"\"; " +
						"*}", false);

				String[] resp = IsabelleFeatureHelpers.getJavaResponses(pcr);
				if (resp.length==0) throw new Exception("no appropriate response; is the features ML code loaded (eg built in current isabelle heap?)");
				if (resp.length!=1) throw new Exception("too many responses; first of "+resp.length+" is '"+resp[0]+"' -- is the right features ML code loaded (eg built in current isabelle heap?)");
				if (!resp[0].equals(label)) throw new Exception("wrong response; got '"+resp[0]+"' -- is the right features ML code loaded (eg built in current isabelle heap?)");
				
				// The refresh runs only after the handshake has passed all three checks above.
				RefreshFromProverAction.doRefresh(this);
				
			} catch (IsabelleContext.ContextError e) {
				// A ContextError is rewrapped with its inner cause; any other exception keeps only
				// its message, with no cause attached.
				throw new IsabelleContext.ContextError("Error initialsing IsabelleDomain: "+e.getMessage(), e.getCause());
			} catch (Exception e) {
				throw new IsabelleContext.ContextError("Error initialsing IsabelleDomain: "+e.getMessage());
			}
		}
	}
	
	/** ML expression for the default features domain */
	public String getFeaturesDomainML() { 
		return "(FeaturesDomain.get_default ())"; }
	
	HashMap<String,List<ISchema>> externalSchemas = new HashMap<String,List<ISchema>>();
	/**
	 * Creates the group's list on first request while holding the map's lock, so concurrent
	 * callers for one group get the same list; a null group yields null.
	 */
	public List<ISchema> getGroupExternalSchemas(String group) {
		if (group==null) return null;
		synchronized(externalSchemas) {
			List<ISchema> ea = externalSchemas.get(group);
			if (ea!=null) return ea;
			ea = new ArrayList<ISchema>();
			externalSchemas.put(group, ea);
			return ea;
		}
	}
	public void removeExternalSchemas(String group) {
		if (group==null) return;
		// Each member is removed from the domain and, if it is a tool, from the tool list, and
		// then the group list is emptied.
		List<ISchema> ea = getGroupExternalSchemas(group);
		synchronized (ea) {
			Iterator<ISchema> si = ea.iterator();
			while (si.hasNext()) {
				ISchema s = si.next();
				removeSchema(s);
				if (s instanceof IFeatureTool) toolSchemas.remove(s);
			}
			ea.clear();
		}
	}
	public void addSchema(String group, ISchema s) {
		if (group!=null) getGroupExternalSchemas(group).add(s);
		super.addSchema(s);
	}
	public void removeSchema(ISchema s) {
		// Looks up by identifier first, so a different instance with the same identifier still
		// removes the registered one; only if none is registered is the given object itself
		// removed.
		ISchema old = namedSchemas.get(s.getIdentifier());
		boolean b;
		if (old!=null) {
			b = allSchemas().remove(old);
			if (!b) {
				log.warning("unable to remove schema "+s+" although "+old+" is named schemas");
			}
		} else {
			b = allSchemas().remove(s);
			if (!b) {
				log.info("request to remove unknown schema "+s+"; ignoring");
			}
		}
	}

	MultiMapping defaultTool = new MultiMapping();
	public MultiMapping getDefaultTool() {
		return defaultTool;
	}

	/**
	 * Tools are kept here and also registered as ordinary schemas through addSchema.
	 */
	List<ISchema> toolSchemas = new ArrayList<ISchema>(); 
	public void addTool(String group, IFeatureTool s) {
		toolSchemas.add(s);
		addSchema(group, s);
	}

	/** get feature tool schemas */
	public List getTools() {
		return toolSchemas;
	}

	/**
	 * An unknown schema id is logged and the mapping skipped instead of failing.
	 */
	public void addMapping(String feature, String schemaId, double d) {
		ISchema s = getSchema(schemaId);
		if (s==null) {
			log.warning("no schema "+schemaId+" for feature "+feature+"; ignoring"); 
			return;
		}
		super.addMapping(new SimpleFeature(feature),
				new SchemaWithWeight<>(s, d));
	}
	
	/**
	 * Returns the domain's own map, so changes made by callers affect the domain.
	 */
	public TreeMap<String,IMapping> getMappings() {
		return allMappingsByFeatureName;
	}
	
}
