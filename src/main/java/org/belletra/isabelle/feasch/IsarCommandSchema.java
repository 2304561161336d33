/*
 * Operator schema that carries one Isar command string, which getSchemaCommandOrType reads back.
 * Its run method prints the command and always throws OperatorSchemaDoesNotApplyException, so it
 * can never produce a new problem state.
 */
package org.belletra.isabelle.feasch;

import org.belletra.feasch.basic.BasicSchema;
import org.belletra.feasch.interfaces.IOperatorSchema;
import org.belletra.feasch.interfaces.IProblemState;

public class IsarCommandSchema extends BasicSchema implements IOperatorSchema {

  String command = null;
  
  public IsarCommandSchema(String id, String name, String command) {
    super(name, id);
    this.command = command;
  }
  /**
   * The command text also serves as both name and id.
   */
  public IsarCommandSchema(String command) {
    super(command, command);
    this.command = command;
  }

  public String getCommand() {
    return command;
  }
  
  public IProblemState run(IProblemState state) throws OperatorSchemaDoesNotApplyException {
    System.out.println("should RUN "+getCommand());
    throw new OperatorSchemaDoesNotApplyException("manually inspect and apply; can't use this run method");
  }

}
