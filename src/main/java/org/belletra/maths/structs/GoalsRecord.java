package org.belletra.maths.structs;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;

/** what a prover reports of its goals: how many subgoals, their text, and the message they came in.
 * Records are compared by identity, so each report is a new state. **/
public class GoalsRecord {

    /** the prover that reported these goals, e.g. "Isabelle" */
    public final String prover;

    public GoalsRecord(String prover) {
        this.prover = prover;
    }

    /** the number of subgoals; 0 when there are none left */
    public int count;
    public String firstSubgoal;
    public List<String> allSubgoals = new ArrayList<String>();
    /** the prover's message these goals were read from */
    public Element parseTree;

    public String toString() {
        return prover+" goals ("+count+"): "+allSubgoals;
    }

}
