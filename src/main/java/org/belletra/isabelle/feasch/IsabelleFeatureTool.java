/*
 * Schema that also acts as a feature tool and holds a name and a list of mappings. Both run and
 * getInitialMappings throw a RuntimeException.
 */
package org.belletra.isabelle.feasch;

import java.util.List;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.interfaces.IProblemContext;
import org.belletra.featwizpg.feasch.IFeatureTool;

public class IsabelleFeatureTool extends BasicSchema implements IFeatureTool {

  public IsabelleFeatureTool(String name, List mappings) {
    super(name);
    this.mappings = mappings;
  }

  public List mappings = null;
  
  public void run(IProblemContext c) {
    throw new RuntimeException("not implemented yet");
  }

  public List getInitialMappings() {
    throw new RuntimeException("not implemented yet");
  }
  
}
