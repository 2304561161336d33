/*
 * Reads the events of a prover command response, each of which may carry a dom4j parse tree, and
 * pulls out structured results. These are subgoal records parsed from the flattened goal text, the
 * quoted value of a "val it = ... : string" reply, and segments wrapped in bracket markers such as
 * [JAVA_IO]...[/JAVA_IO]. getSubgoalInfo parses one event, using text from the recursive tree
 * flattener in which variables get a leading '?'. getFirstSubgoal and getSubgoalsInfo choose among
 * those per-event records. replaceQVars and sReplaceWord fill ?name placeholders in command
 * templates with argument values.
 */
package org.belletra.isabelle.feasch;

import ed.inf.proofgeneral.sessionmanager.events.PGIPError;
import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;
import ed.inf.proofgeneral.sessionmanager.events.PGIPIncoming;
import ed.inf.proofgeneral.standalone.ProverCommandResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import org.belletra.feasch.interfaces.IFeatureDetector;
import org.belletra.feasch.interfaces.ISchema;
import org.belletra.featwizpg.feasch.IFeatureTool;
import org.belletra.isabelle.GoalsHelper;
import org.belletra.maths.structs.GoalsRecord;

public class IsabelleFeatureHelpers {

	/**
	 * Returns the first non-empty first subgoal from the events in order. It returns null when the
	 * only goal records seen say "No subgoals!", and it throws when no event holds a goal record
	 * at all.
	 */
	public static String getFirstSubgoal(ProverCommandResponse cmd) {
		Iterator ei = cmd.events.iterator();
		boolean noSubgoals = false;
		while(ei.hasNext()) {
			PGIPEvent e = (PGIPEvent) ei.next();
			GoalsRecord sg = IsabelleFeatureHelpers.getSubgoalInfo(e);
			if (sg!=null) {
				// A zero-count record is only remembered, because a later event may still list
				// subgoals.
				if (sg.count==0) {
					noSubgoals = true; continue;
				}
				if (noSubgoals) { System.err.println("funny messages about subgoals; thought none but maybe have some (parse error?)"); }
				if (sg.firstSubgoal!=null && sg.firstSubgoal.length()>0) return sg.firstSubgoal;
				System.err.println("funny messages about subgoals; no info set!");
			}
		}
		if (noSubgoals) return null;
		throw new RuntimeException("no goals found");			
	}
	
	
	/**
	 * Picks the record with the largest subgoal count. On a tie the earlier event wins, since only
	 * a strictly larger count replaces it. Returns null for a null response or when no event has a
	 * goal record.
	 */
	public static GoalsRecord getSubgoalsInfo(ProverCommandResponse cmd) {
		if (cmd==null) return null;
		GoalsRecord bestSg = null;
		for (Object ev: cmd.events) {
			GoalsRecord sg = getSubgoalInfo((PGIPEvent)ev);
			if (sg==null) continue;
			if (bestSg==null) {
				bestSg = sg;
			} else if (sg.count > bestSg.count) {
				bestSg = sg;
			}
		}
		return bestSg;
	}
	
	/**
	 * Returns null when the text has no "goal", no colon after it, or no list starting at "1.". A
	 * "No subgoals!" text yields a record with count 0 and no subgoal strings.
	 */
	public static GoalsRecord getSubgoalInfo(PGIPEvent e) {
		if (e.parseTree==null) return null;
		String s = getStringValueOfParseTreeWithImplicitExistentialsQuestioned(e.parseTree);
		if (s==null || s.length()==0) return null;
		int i = s.indexOf("goal");
		if (i<0) return null;
		GoalsRecord sg = new GoalsRecord("Isabelle");
		sg.parseTree = e.parseTree; 
		if (s.indexOf("No subgoals!")>=0) {
			sg.count = 0;
			return sg;
		}
		// Parsing starts at the first "goal", so the colon found next is the one ending the goal
		// header.
		s = s.substring(i);
		i = s.indexOf(":");
		if (i<0) return null;
		s = s.substring(i+1).trim();
		if (!s.startsWith("1.")) return null;
		sg.count = 0;
		// Each pass strips the next expected number and cuts at "\n N. " for the following number.
		// For example, "1. A\n 2. B" yields "A", then "B", with a count of 2. Numbering that skips
		// a value ends the list early.
		while (s.startsWith( (sg.count+1)+".")) {
			s = s.substring( (""+(sg.count+1)).length()+1 ).trim();
			sg.count++;
			i = s.indexOf("\n "+(sg.count+1)+". ");
			// If no later number is found, the rest of the text, which may span lines, is the last
			// subgoal.
			if (i<=0) {
				sg.allSubgoals.add(s);
				s = "";
				break;
			} else {
				sg.allSubgoals.add(s.substring(0,i).trim());
				s = s.substring(i).trim();
			}
		}
		
		sg.firstSubgoal = sg.allSubgoals.get(0);
		
		return sg;
	}
	
	/**
	 * Flattens the tree to text. A single-content atom of kind "var" is rendered with a '?' prefix
	 * unless it already has one. Every other element is the concatenation of its children, and
	 * non-element nodes contribute their plain string value.
	 */
	public static String getStringValueOfParseTreeWithImplicitExistentialsQuestioned(Element parseTree) {
		if ("atom".equals(parseTree.getName())) {
			if (parseTree.content().size()!=1) {
				System.out.println("Unexpected atom in PGIP parse tree: "+parseTree);
			} else {
				Attribute kind = parseTree.attribute("kind");
				if (kind!=null && "var".equals(kind.getValue())) {
					String var = parseTree.getText().trim();
					if (!var.startsWith("?")) {
						if (!var.matches("[A-Za-z_][A-Za-z_0-9]*"))
							System.out.println("Treating unexpected variable name '"+var+"' as implicit existential with question mark prepended");
						return "?"+var;
					}
				}
			}
		}
		StringBuffer result = new StringBuffer();
		Object o;
		for (Iterator i = parseTree.content().iterator(); i.hasNext(); ) {
			o = i.next();
			if (o instanceof Element) {
				result.append( getStringValueOfParseTreeWithImplicitExistentialsQuestioned((Element)o) );
			} else if (o instanceof Node) {
				result.append( ((Node)o).getStringValue() );
			} else if (o!=null) {
				System.out.println("Unexpected type in PGIP parse tree: "+o.getClass()+" ("+o+")");
				result.append( o.toString() );
			}
		}
		return result.toString();		
	}

	/**
	 * Scans every "val it =" in each event and returns the text before the first ": string" that
	 * comes ahead of the next "val it =". The text is only used if it is wrapped in double quotes,
	 * and those quotes are stripped: ` "abc" : string` gives abc. Throws if no event has such a
	 * reply.
	 */
	public static String getValString(ProverCommandResponse cmd) {
		Iterator ei = cmd.events.iterator();
		while(ei.hasNext()) {
			PGIPEvent e = (PGIPEvent) ei.next();
			if (e.parseTree==null) continue;
			String s = e.parseTree.getStringValue();
			if (s==null || s.length()==0) continue;
			int i = s.indexOf("val it =");
			int j = -1;
			while (i>-1) {
				if (i<0) continue;
				// The 8 skipped characters are the length of "val it =".
				s = s.substring(i+8);
				i = s.indexOf("val it =");
				j = s.indexOf(": string");
				if (j>=0 && (i<0 || j<i)) {
					String t = s.substring(0, j).trim();
					if (!(t.startsWith("\"") && t.endsWith("\"") && t.length()>=2)) 
						t = null;
					else return t.substring(1, t.length()-1);
				}
			}
		}
		throw new RuntimeException("no string val response found");			
	}
	
	public static String stripToOuterCloseParen(String s) {
	    return GoalsHelper.stripToOuterCloseParen(s);
	}
	
	
  /**
   * Error events become "[ERROR]message[/ERROR]", with "no message" when the text is empty.
   * Incoming events contribute each [JAVA_IO] segment, and any other event type is ignored.
   */
  public static String[] getJavaResponses(ProverCommandResponse pcr) {
	  if (pcr==null) return null;
	  List<String> result = new ArrayList<String>();
	  Iterator ei = pcr.events.iterator();
	  while(ei.hasNext()) {
		  PGIPEvent e = (PGIPEvent) ei.next();
		  String msg = null;
		  if (e.parseTree!=null)
			  msg = e.parseTree.getStringValue();
		  if (e instanceof PGIPError) {
			  result.add( makeField(IsabelleFeatureHelpers.ERROR_FIELD,  msg!=null && msg.length()>0 ? msg : "no message") );
		  } else if (e instanceof PGIPIncoming) { 
			  if (msg!=null) {
				  int i=-1;
				  // Searching restarts one past the last start marker, and a segment with no end
				  // marker runs to the end of the message.
				  while ((i=msg.indexOf(START_MARKER, i+1)) >= 0) {
					  int j = msg.indexOf(END_MARKER, i+START_MARKER.length());
					  if (j==-1) j=msg.length();
					  String msgHere = msg.substring(i+START_MARKER.length(), j);
					  result.add(msgHere);
				  }
			  }
		  }
	  }
	  return result.toArray(new String[result.size()]);
  }
  
  
  
  
  /**
   * Error responses from getJavaResponses are wrapped in this field name.
   */
  public static String ERROR_FIELD = "ERROR";
  /**
   * Returns the text inside the first [field]...[/field]. It runs to the end of the string when
   * the close marker is absent, and it returns null when the open marker is absent.
   */
  public static String getField(String field, String s) {
	  if (s==null) return null;
	  String mf = makeStartMarker(field);
	  int i = s.indexOf(mf);
	  if (i<0) return null;
	  int j = s.indexOf(makeEndMarker(field), i+mf.length());
	  if (j<0) j=s.length();
	  return s.substring(i+mf.length(), j);
  }
  /**
   * With a null field the whole string is searched. Each [multiSubField] item is collected in
   * order, and an item with no close marker takes the rest of the text and ends the scan.
   */
  public static List getMultiField(String field, String multiSubField, String s) {
	  if (s==null) return null;
	  String f = s;
	  if (field!=null) f = getField(field, s);
	  if (f==null) return null;
	  
	  List<String> l = new ArrayList<String>();
	  String sfs = makeStartMarker(multiSubField);
	  String sfe = makeEndMarker(multiSubField);
	  
	  int i = 0;
	  while ((i=f.indexOf(sfs, i))>=0) {
		  i += sfs.length();
		  int j = f.indexOf(sfe, i);
		  if (j<=0) {
			  l.add(f.substring(i));
			  i = f.length();
		  } else {
			  l.add(f.substring(i,j));
			  i = j+sfe.length();
		  }		  
	  }
	  return l;
  }
  
  public static String makeStartMarker(String s) { return "["+s+"]"; }
  public static String makeEndMarker(String s) { return "[/"+s+"]"; }
  public static String PLAIN_MARKER = "JAVA_IO";
  public static String START_MARKER = makeStartMarker(PLAIN_MARKER);
  public static String END_MARKER = makeEndMarker(PLAIN_MARKER);
  public static String makeField(String f, String s) {
	return makeStartMarker(f)+s+makeEndMarker(f);
	}

  /**
   * Matches ignore case: true, t, yes and y give true, while false, f, no and n give false. Null
   * or any other value gives the default.
   */
  public static boolean getBoolean(String lookup_map, boolean defo) {
      if (lookup_map == null) return defo;
      String l = lookup_map.toLowerCase();
      if (l.equals("true") || l.equals("t") || l.equals("yes") || l.equals("y")) return true;
      if (l.equals("false") || l.equals("f") || l.equals("no") || l.equals("n")) return false;
      return defo;
    }

  /** returns e.g. the Isar command that a schema might do  */
  public static String getSchemaCommandOrType(ISchema s) {
	  // IsarCommandSchema is tested first so that command schemas report their command text rather
	  // than a type label.
	  if (s instanceof IsarCommandSchema) {
		  return ((IsarCommandSchema)s).getCommand();
	  } else if (s instanceof IFeatureTool) {
		  return "(tool)";
	  } else if (s instanceof IFeatureDetector) {
		  return "(feature detector)";
	  } else {
		  return "("+s.getClass().getName()+")";
	  }
  }

  

  /**
   * Pairs names in v_args with args by position and replaces each "?name" as a whole word. With
   * quoted set, one outer pair of parentheses is removed and the value is wrapped in double
   * quotes, so ?x with "(a+b)" becomes "a+b" in quotes. Any exception returns s unchanged.
   */
  public static String replaceQVars(String s, List v_args, Object[] args, boolean quoted) {
	  try {
	  if (v_args==null || args==null) return s;

	  int i = 0;
	  Iterator vi = v_args.iterator();
	  String result = s;
	  for (; i<args.length && vi.hasNext(); i++) {
		  String vn = vi.next().toString();
		  String vv = args[i].toString();
		  if (quoted) {
			  if (vv.startsWith("(") && vv.endsWith(")"))
				  vv = vv.substring(1, vv.length()-1);
			  vv = '"'+vv+'"';
		  }
		  result = sReplaceWord(result, "?"+vn, vv);
	  }
	  // When the lists differ in length, only the shorter count is replaced and a warning is
	  // printed.
	  if (i<args.length || vi.hasNext())
		  System.err.println("wrong length of variables when replacing in "+s);
	  return result;
	  } catch (Exception e) {
		  System.err.println("Error replacing QVars; not replacing");
		  e.printStackTrace();
		  return s;
	  }
 }


 /** warning suspect string.replace in jdk is not quite what this does
  *  and, questions whether replacement should be dotall or not)
  *  
  *  Words are defined as a Java Identifier start character followed by 0 or more
  *  Java identifier name characters (where those are algorithmic as per sun's
  *  API). */
 public static String sReplaceWord(String s, String s1, String s2) {
   if (s==null || s1==null || s2==null || s1.length()==0) return null;
   int i=0;
   while ((i=s.indexOf(s1, i)) >= 0) {
     // A match is skipped when the character before it is an identifier start or the one after is
     // an identifier part. For example, "?x" is not replaced inside "?xy" or "a?x".
     if ( (i!=0 && Character.isJavaIdentifierStart(s.charAt(i-1))) ||
          (i+s1.length()<s.length() && Character.isJavaIdentifierPart(s.charAt(i+s1.length()))) ) {
           i+=s1.length(); continue; }
     s = s.substring(0,i)+s2+s.substring(i+s1.length());
     // Scanning resumes after the inserted text, so a replacement value containing s1 is not
     // replaced again.
     i=i+s2.length();
   }
   return s;
 }
 
}
