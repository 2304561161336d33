/*
 * Runs one named ML feature detector through an IsabelleContext and turns each output entry into a
 * feature plus weighted schema mappings, which it reports to the context. Each entry's TEXT is
 * split into a feature name and parenthesised arguments, then its MAPPINGS are resolved either
 * into fresh Isar command schemas or into schemas already in the domain. Bad entries, weights or
 * unknown schemas are warned about on standard error and skipped rather than aborting the run.
 */
package org.belletra.isabelle.feasch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IFeature;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.feasch.weightlist.MultiMapping;
import org.belletra.java.util.General;

/**
 * detector schema which runs a named Isabelle ML feature detector
 * in an IsabelleContext
 */
public class IsabelleFeatureDetector extends BasicSchema implements IFeatureDetector {

	public IsabelleFeatureDetector(String name) {
		super(name, name);
	}
	public IsabelleFeatureDetector(String name, String identifier) {
		super(name, identifier);
	}

	/** runs the ML detector named by this schema on the context's features context,
	 * reporting each feature found (with its mappings) to the context */
	public void run(IProblemContext context) {
		// Only an IsabelleContext supplies the prover commands and the name of the ML features
		// context used below.
		if (!(context instanceof IsabelleContext)) throw new RuntimeException(
			"feature detector "+getIdentifier()+" can only be run in an IsabelleContext" );
		IsabelleContext ic = (IsabelleContext)context;
		
		String[] fs = ic.getCommandResponse(
		"ML {* FeaturesDomain.run_detector_on_context "
		+ ic.getIsabelleDomain().getFeaturesDomainML()+" "+
		  ic.getFeaturesContextML()+" \""+getName()+"\";  " +
	"*}");
		
		if (fs==null) return;
		
		for (int n=0; n<fs.length; n++) {
			String feature_msg = IsabelleFeatureHelpers.getField("FEATURE", fs[n]);
			String fl = IsabelleFeatureHelpers.getField("TEXT", feature_msg);
			if (fl==null) {
				System.err.println("unexpected response to Isabelle ML run_detector "+getName()+": "+fs[n]);
				continue;
			}
			
			// Text with no '(' or no ')' becomes a feature name with no arguments.
			int i = fl.indexOf('('); int il = fl.lastIndexOf(')');
			String f_name;
			List<String> f_args = null;
			if (i<0 || il<0) { 
				f_name = fl;
			} else {
				// handle case where starts with (
				// eg "(op ~) ('a itself => 'a => ('a => prop) => prop)"
				int numParens = 0;
				// Scans back from the last ')' counting parentheses to find its matching '('; for
				// "(op ~) ('a itself => 'a)" this stops at the second group's '(', so the name is
				// "(op ~) " with its trailing space.
				for (i=il; i>=0; i--) {
					char c = fl.charAt(i);
					if (c==')') numParens++;
					else if (c=='(') numParens--;
					if (numParens==0) break;
				}

				f_args = new ArrayList<String>();
				f_name = fl.substring(0, i);
				i++;
				// Each argument is expected in its own parentheses inside the outer group, e.g.
				// f((x), (y)); spaces, commas and ')' are skipped, other characters are reported
				// but also skipped, and i then jumps past the returned text and one more character
				// for its closing parenthesis.
				while (i<fl.length()) {
					for ( ; i<fl.length(); i++) {
						char c = fl.charAt(i);
						if (c=='(') break;
						if (Character.isWhitespace(c)) continue;
						if (c==',') continue;
						if (c==')') continue;
						System.err.println("unparseable char at pos "+i+" in feature: "+fs[n]);
					}
					i++;
					if (i<fl.length()) {
						String s = IsabelleFeatureHelpers.stripToOuterCloseParen(fl.substring(i));
						i += s.length() + 1;
						f_args.add(s);
					}
				}
			}
			// Arguments stay null, not empty, when the text had no parentheses.
			IFeature f = new SimpleFeature(f_name, f_args==null ? null :
				f_args.toArray(new Object[f_args.size()]));

			List mappings_str = IsabelleFeatureHelpers.getMultiField("MAPPINGS", "MAP",  fs[n]);
			String lookup_map = IsabelleFeatureHelpers.getField("LOOKUP_MAP", feature_msg);
			boolean lookup_map_b = IsabelleFeatureHelpers.getBoolean(lookup_map, true); 

			MultiMapping mappings = new MultiMapping(lookup_map_b);
			
			if (mappings_str!=null) {
				Iterator mpi = mappings_str.iterator();
				while (mpi.hasNext()) {
					String mp = (String)mpi.next();
					String type = IsabelleFeatureHelpers.getField("TYPE", mp);
					// NopSchema entries add nothing to the mappings.
					if ("NopSchema".equals(type)) continue;
					
					String name = IsabelleFeatureHelpers.getField("NAME", mp);
					String cmd = IsabelleFeatureHelpers.getField("COMMAND", mp);
					String ws = IsabelleFeatureHelpers.getField("W", mp);
					// A missing weight only warns here; Double.parseDouble(null) then throws
					// NullPointerException, caught below, so that mapping is dropped.
					if (ws==null)
						System.err.println("WARNING!  refresh found no weight specified in "+mp);
					try {
						double w = Double.parseDouble(ws);
						if ("IsarCommandSchema".equals(type)) {
        					
							// A new Isar command schema is built for every mapping, and the random
							// suffix keeps identifiers distinct when the same name recurs.
							String id = name+"-"+General.makeRandomId(4);
							mappings.add( new IsarCommandSchema(id, name, cmd), w);
							
						} else {
							
							// Other types must already be registered in the domain by name;
							// unknown names are skipped.
							ISchema s = ic.getIsabelleDomain().getSchema(name);
							if (s==null) {
								System.err.println("WARNING!  schema '"+name+"' not found, in mapping "+fs[n]);
								continue;
							}
							mappings.add(s, w);
							
						}
					} catch (NumberFormatException e) { 
						System.err.println("WARNING!  refresh got invalid weight in "+mp); 
					} catch (RuntimeException e) {
						System.err.println("WARNING! "+e.getMessage()+" when reading "+mp);
					}
				}
				// After the parsed mappings, a null schema with weight 0.8 is added, but only when
				// a MAPPINGS field was present.
				mappings.add(null, 0.8);
			}
			// Called once for each entry with a TEXT field, even when no mapping could be built.
			context.onFeatureFound(this, f, mappings);
		}
	}

}
