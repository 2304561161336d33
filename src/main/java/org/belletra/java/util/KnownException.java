/*
 * WrappedException subtype with the same four constructors, each passing its arguments unchanged
 * to the matching superclass constructor.
 */
package org.belletra.java.util;

public class KnownException extends WrappedException {
	private static final long serialVersionUID = 297229147472418708L;

	public KnownException() {
		super();
    }
    
    public KnownException(Throwable _exception) {
    	super(_exception);
    }
    
    public KnownException(String _message) {
    	super(_message);
    }
    
    public KnownException(Throwable _exception, String _message) {
    	super(_exception, _message);
    }

}
