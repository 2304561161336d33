/*
 * Problem state that wraps a parsed goal tree from GoalsHelper, either parsed from a string or
 * given as a node. The subgoal count is 1 by default, and the shared NO_SUBGOALS instance sets it
 * to 0 in its initializer block.
 */
package org.belletra.isabelle.feasch;

import org.belletra.feasch.interfaces.IProblemState;
import org.belletra.isabelle.GoalsHelper;

public class IsabelleProblemState implements IProblemState {

  public static final IsabelleProblemState NO_SUBGOALS = new IsabelleProblemState(new GoalsHelper.Node("No subgoals!")) { {numSubgoals = 0;} };
  
  int numSubgoals = 1;
  
  public IsabelleProblemState(String problem) {
    this.problem = GoalsHelper.parse(problem);
  }
  public IsabelleProblemState(GoalsHelper.Node problem) {
    this.problem = problem;
  }
  private GoalsHelper.Node problem;
  public GoalsHelper.Node get() {
    return problem;
  }
  public String toString() {
    return get().toString();
  }
  public int getNumSubgoals() {
    return numSubgoals;
  }
}
