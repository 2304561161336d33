/*
 * Mapping that, when cued, reports one IsarCommandSchema with its weight to the executor.
 * Templates without variables are passed through as they are. Otherwise the feature's arguments
 * are quoted and put in place of the ?variables in both the command and the name.
 */
package org.belletra.isabelle.feasch;

import java.util.List;

import org.belletra.feasch.features.SimpleFeature;
import org.belletra.feasch.interfaces.IExecutor;
import org.belletra.feasch.interfaces.IMapping;

public class IsarCommandMap implements IMapping {

  /* resulting action -- if there are q_vars, they are replaced with the feature's args when cued */
  String name, cmd, f;
  List v_args;
  double weight;
  
  public IsarCommandMap(String name, String cmd, String f, List v_args, double weight) {
    this.name = name;
    this.cmd = cmd;
    this.f = f;
    this.v_args = v_args;
    this.weight = weight;
  }

  public void cue(IExecutor executor, Object message) {
    // Without variables the name is used as both id and name, and the command text is left
    // unchanged.
    if (v_args==null || v_args.size()==0) {
      executor.onNodeCued(new IsarCommandSchema(name, name, cmd), message, new Double(weight));
      return;
    }
    
    // A message of another type is only logged here, and the cast that follows still requires a
    // SimpleFeature.
    if (message==null || !(message instanceof SimpleFeature))
      System.err.println("SimpleFeature object expected as message to IsarCommandMap; got "+message);
    SimpleFeature f = (SimpleFeature)message;
    Object[] args = f.getArgs();
    String cmd = IsabelleFeatureHelpers.replaceQVars(this.cmd, v_args, args, true);
    String name = IsabelleFeatureHelpers.replaceQVars(this.name, v_args, args, true);
    // The substituted command serves as both the schema id and its command text.
    executor.onNodeCued(new IsarCommandSchema(cmd, name, cmd), message, new Double(weight));
  }

  
}
