package org.belletra.feasch.interfaces;

public interface IExecutor extends IFeatureFoundListener, ISchema {

	enum Status {
		NOT_STARTED,
		RUNNING,
		SUSPENDING,			// transitory state between running and suspended
		SUSPENDED,
		RESUMED,
		FINISHED;
		
		/**
		 * Compares by name, so it also matches a status given as a string.
		 */
		public boolean isSameAs(Object o) {
			if (o==null) return false;
			return toString().equals(o.toString());
		}
		/**
		 * Every state from start until finish counts as active, suspended ones included.
		 */
		public boolean isActive() { return equals(RUNNING) || equals(SUSPENDING) || equals(SUSPENDED) || equals(RESUMED); }
		/**
		 * SUSPENDED is both active and quiet.
		 */
		public boolean isQuiet() { return equals(NOT_STARTED) || equals(SUSPENDED) || equals(FINISHED); }
		public boolean inSuspend() { return equals(SUSPENDING) || equals(SUSPENDED); } 
	}
	
	void onNodeCued(ISchema schema, Object message, Object param);
	
	void start();
	void run();
	
	/** asks executor to suspend, if running */
	void suspend();
	
	/** resumes the executor */
	void resume();
	
	/** gets status, as an Object */
	Object getStatus();
}
