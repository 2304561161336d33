/*
 * Stand-in for the Isabelle prover with the Feature Wizard's features ML code (Isabelle cannot run
 * here). It answers the four ML requests the plug-in sends (the handshake, the refresh of detectors
 * and mappings, the features context, and running a detector) from its current subgoals and the
 * detectors and mappings in prover-data.txt, and runs proof script commands by the rules in the
 * same file: lemma or theorem "GOAL" opens a proof, a rule replaces the first subgoal, done closes
 * a proof with no subgoals left, anything else fails.
 */
package featwizexample;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ed.inf.proofgeneral.sessionmanager.SessionManager;
import ed.inf.proofgeneral.sessionmanager.events.CommandProcessed;
import ed.inf.proofgeneral.sessionmanager.events.CommandSucceeded;
import ed.inf.proofgeneral.sessionmanager.events.PGIPError;
import ed.inf.proofgeneral.sessionmanager.events.PGIPEvent;
import ed.inf.proofgeneral.sessionmanager.events.PGIPIncoming;
import ed.inf.proofgeneral.sessionmanager.events.PGIPReady;

public class IsabelleStandIn implements SessionManager.Prover {

	static final Pattern OUTPUT = Pattern.compile("FeaturesDomain\\.output \"([^\"]*)\"");
	static final Pattern RUN_DETECTOR = Pattern.compile("FeaturesDomain\\.run_detector_on_context .* \"([^\"]*)\"");
	static final Pattern LEMMA = Pattern.compile("(?:lemma|theorem) (?:\\S+:\\s*)?\"(.+)\"");

	final List<String[]> detectors = new ArrayList<String[]>(), rules = new ArrayList<String[]>();
	/** feature to its [name, command, weight] mappings */
	final Map<String,List<String[]>> mappings = new LinkedHashMap<String,List<String[]>>();
	final SessionManager.Symbols symbols = new SessionManager.Symbols();

	/** subgoals of the open proof, first the current one; null outside a proof */
	List<String> goals = null;

	public IsabelleStandIn(Reader data) throws IOException {
		BufferedReader r = new BufferedReader(data);
		for (String line; (line = r.readLine()) != null; ) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split(" \\|( |$)", -1);
			for (int i = 0; i < f.length; i++) f[i] = f[i].trim();
			if (f[0].equals("detector")) detectors.add(Arrays.copyOfRange(f, 1, 4));
			else if (f[0].equals("rule")) rules.add(Arrays.copyOfRange(f, 1, 4));
			else if (f[0].equals("mapping"))
				mappings.computeIfAbsent(f[1], k -> new ArrayList<String[]>()).add(Arrays.copyOfRange(f, 2, 5));
			else throw new IOException("unknown line in prover data: " + line);
		}
	}

	/** the stand-in with the data shipped beside it */
	public static IsabelleStandIn withShippedData() throws IOException {
		return new IsabelleStandIn(new InputStreamReader(
			IsabelleStandIn.class.getResourceAsStream("prover-data.txt"), StandardCharsets.UTF_8));
	}

	public SessionManager.Symbols getSymbols() {
		return symbols;
	}

	public synchronized List<PGIPEvent> send(String command) {
		return command.startsWith("ML") ? ml(command) : isar(command.trim());
	}

	static String field(String name, String content) {
		return "[" + name + "]" + content + "[/" + name + "]";
	}

	/** one message carrying each answer between the Java output markers */
	static List<PGIPEvent> answer(List<String> answers) {
		StringBuilder sb = new StringBuilder();
		for (String a : answers) sb.append(field("JAVA_IO", a)).append('\n');
		return events(new PGIPIncoming(sb.toString()), new CommandSucceeded(null));
	}

	static List<PGIPEvent> events(PGIPEvent... first) {
		List<PGIPEvent> l = new ArrayList<PGIPEvent>(Arrays.asList(first));
		l.add(new CommandProcessed(null));
		l.add(new PGIPReady(null));
		return l;
	}

	List<PGIPEvent> ml(String command) {
		Matcher m = OUTPUT.matcher(command);
		if (m.find()) return answer(List.of(m.group(1)));
		if (command.contains("RefreshTools.print_all_info")) return answer(List.of(refresh()));
		boolean inProof = goals != null && !goals.isEmpty();
		if (command.contains("FeaturesContext.create_from_current_isar"))
			return inProof ? answer(List.of(goals.get(0))) : events(new PGIPError("exception Empty raised"));
		m = RUN_DETECTOR.matcher(command);
		if (m.find()) {
			List<String> features = new ArrayList<String>();
			for (String[] d : detectors) {
				Matcher g;
				if (inProof && d[0].equals(m.group(1)) && (g = Pattern.compile(d[1]).matcher(goals.get(0))).matches())
					features.add(field("FEATURE", field("TEXT", g.replaceFirst(d[2]))));
			}
			return answer(features);
		}
		// Any other ML gets an error here, whereas the real Isabelle evaluates whatever ML it is
		// sent.
		return events(new PGIPError("the stand-in prover runs no other ML: " + command));
	}

	String refresh() {
		StringBuilder ds = new StringBuilder(), top = new StringBuilder(), ms = new StringBuilder();
		for (String[] d : detectors) {
			ds.append(field("D", d[0]));
			top.append(field("S", field("NAME", d[0])));
		}
		for (Map.Entry<String,List<String[]>> e : mappings.entrySet()) {
			StringBuilder fm = new StringBuilder(field("F", e.getKey()));
			for (String[] mp : e.getValue())
				fm.append(field("MAP", field("M", field("TYPE", "IsarCommandSchema") + field("NAME", mp[0])
					+ field("COMMAND", mp[1])) + field("W", mp[2])));
			ms.append(field("FM", fm.toString()));
		}
		return field("REFRESH", field("DETECTORS", ds.toString()) + field("TOOLS", "")
			+ field("TOP_SCHEMAS", top.toString()) + field("MAPPINGS", ms.toString()));
	}

	List<PGIPEvent> isar(String command) {
		Matcher m = LEMMA.matcher(command);
		if (m.matches()) {
			if (goals != null) return failed("a proof is already open");
			goals = new ArrayList<String>(List.of(m.group(1)));
			return succeeded();
		}
		if (goals == null) return failed("not in a proof: " + command);
		if (command.equals("done")) {
			if (!goals.isEmpty()) return failed("Failed to finish proof: " + goals.size() + " subgoal(s) left");
			goals = null;
			return events(new PGIPIncoming("proof done"), new CommandSucceeded(null));
		}
		for (String[] r : rules) {
			if (goals.isEmpty() || !command.matches(r[0])) continue;
			Matcher g = Pattern.compile(r[1]).matcher(goals.get(0));
			if (!g.matches()) continue;
			String result = g.replaceFirst(r[2]).trim();
			goals.remove(0);
			if (!result.isEmpty()) {
				List<String> added = new ArrayList<String>();
				for (String s : result.split(";;")) added.add(s.trim());
				goals.addAll(0, added);
			}
			return succeeded();
		}
		// A method that no rule covers fails here, whereas the real Isabelle would try to apply it
		// to the goal.
		return failed("Failed to apply proof method: " + command);
	}

	List<PGIPEvent> succeeded() {
		StringBuilder sb = new StringBuilder("goal");
		if (goals.isEmpty()) sb.append(":\nNo subgoals!");
		else {
			sb.append(" (" + goals.size() + " subgoal" + (goals.size() > 1 ? "s" : "") + "):");
			for (int i = 0; i < goals.size(); i++) sb.append("\n " + (i + 1) + ". " + goals.get(i));
		}
		return events(new PGIPIncoming(sb.toString()), new CommandSucceeded(null));
	}

	static List<PGIPEvent> failed(String message) {
		return events(new PGIPError("*** " + message));
	}
}
