package org.belletra.feasch.interfaces;

/**
 * Keeping state out of fields lets one operator instance serve many input states.
 */
public interface IOperatorSchema extends ISchema {

	/** executes and returns state;
	 * implementors should not leave their state in internal fields, but pass things through in the state
	 */
	public IProblemState run(IProblemState inputState) throws OperatorSchemaDoesNotApplyException;

	/** thrown by run when the operator does not apply to the given state */
	public class OperatorSchemaDoesNotApplyException extends Exception {
		
		private static final long serialVersionUID = 1L;
		public OperatorSchemaDoesNotApplyException() {
			super();
		}
		public OperatorSchemaDoesNotApplyException(String message) {
			super(message);
		}
		
	}
	
}
