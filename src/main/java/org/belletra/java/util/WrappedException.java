/*
 * Unchecked exception that can carry another throwable as its cause plus its own message.
 * getOriginalException peels off nested WrappedException and InvocationTargetException layers to
 * reach the innermost cause. Stack-trace printing shows the wrapped cause's trace when there is
 * one. printUnmolestedStackTrace raises a shared counter so that the PrintStream and PrintWriter
 * overloads fall back to the superclass while it runs. toString builds a multi-line text from the
 * cause chain, each level followed by its own message.
 */
package org.belletra.java.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;

import org.belletra.java.streams.PrintWriterOrStream;

public class WrappedException
extends RuntimeException 
{
	
	private static final long serialVersionUID = -5428489672737434939L;
	
    Throwable exception = null;
    /**
     * Starts as "" so the no-argument constructor yields an empty message; setMessage may store
     * null, which getMessage reports as "".
     */
    String message = "";
    
    public WrappedException() {
		super();
    }
    
    public WrappedException(Throwable _exception) {
    	setException(_exception);
        // The cause must be non-null here, because its message is read to become this exception's
        // message.
        setMessage(_exception.getMessage());
    }
    
    public WrappedException(String _message) {
    	setMessage(_message);
    }
    
    public WrappedException(Throwable _exception, String _message) {
    	setException(_exception);
    	setMessage(_message);
    }
    
    public String getMessage() {
    	return message==null ? "" : message;
    }
    
    public void setMessage(String _message) {
    	message = _message;
    }
    
    /**
     * When false, toStringWithAncestors leaves out this exception's own message but still includes
     * its causes.
     */
    public boolean includeInToStringWithAncestors = true;
    
    public Throwable getException() { return exception; }
    
    public void setException(Throwable _exception) {
    	// Null is ignored, so once a cause has been set it cannot be cleared.
    	if (_exception==null) return;
    	exception = _exception;
    }
    
    public boolean hasException() {
    	if (exception!=null)
    		return true;
    	return false;
    }
    
    public Throwable getOriginalException() {
    	// With no cause, this exception is its own original.
    	if (exception==null) return this;
    	return getOriginalException(exception);
    }
    
    /**
     * Recurses through the layers; for example a WrappedException holding an
     * InvocationTargetException whose target is an IOException yields that IOException.
     */
    public static Throwable getOriginalException(Throwable e) {
    	if (e instanceof WrappedException) {
    		return ((WrappedException)e).getOriginalException();
    	}
    	if (e instanceof InvocationTargetException) {
    		Throwable t = ((InvocationTargetException)e).getTargetException();
    		return getOriginalException(t);
    	}
    	return e;
    }
    
    /**
     * Prints the cause's trace in place of this exception's own; without a cause it prints the
     * superclass trace to whichever writer or stream the wrapper holds.
     */
    public void printStackTrace(PrintWriterOrStream out) {
    	if (hasException()) {
    		out.printStackTrace(getException());
    	} else {
    		if (out.getPrintWriterOrStream() instanceof PrintWriter)
    			super.printStackTrace((PrintWriter)out.getPrintWriterOrStream());
    		else
    			super.printStackTrace((PrintStream)out.getPrintWriterOrStream());
    	}
    }

    /**
     * Count of unmolested prints in progress on this instance; it is also the lock guarding both
     * overloads below.
     */
    protected org.belletra.java.data.MutableInteger printUnmolestedCount = new org.belletra.java.data.MutableInteger(0);
    
    /** prints this exception's own stack trace via the superclass,
     * ignoring any wrapped exception; while this runs, 
     * {@link #printStackTrace(PrintStream)} and {@link #printStackTrace(PrintWriter)}
     * delegate to the superclass as well.
     */
    public void printUnmolestedStackTrace(PrintWriterOrStream out) {
    	// Java monitors are reentrant, so a printStackTrace(PrintStream/PrintWriter) call on this
    	// instance from the same thread during the print still gets the lock and sees the raised
    	// count; other threads wait.
    	synchronized(printUnmolestedCount) {
    		printUnmolestedCount.inc();
    		if (out.getPrintWriterOrStream() instanceof PrintWriter)
    			super.printStackTrace((PrintWriter)out.getPrintWriterOrStream());
    		else
    			super.printStackTrace((PrintStream)out.getPrintWriterOrStream());
    		printUnmolestedCount.set(printUnmolestedCount.get() - 1);
    	}    			
    }
    
    public void printStackTrace() {
    	// Goes through the PrintStream overload, so the wrapped cause's trace is what reaches
    	// System.err.
    	printStackTrace(System.err);
    }
    
    /** prints the wrapped stack trace, 
     * unless an unmolested print is in progress
     * @see #printUnmolestedStackTrace(PrintWriterOrStream)
     */
    public final void printStackTrace(PrintStream s) {
    	synchronized(printUnmolestedCount) {
	    	// A raised count means an unmolested print is running, so the plain Throwable trace is
	    	// printed.
	    	if (printUnmolestedCount.get()>0)
	    		super.printStackTrace(s);
	    	else
	    		printStackTrace(new PrintWriterOrStream(s));
	    }
    }

	/** prints the wrapped stack trace, 
	 * unless an unmolested print is in progress
	 * @see #printUnmolestedStackTrace(PrintWriterOrStream)
	 */
    public final void printStackTrace(PrintWriter s) {
    	synchronized(printUnmolestedCount) {
	    	if (printUnmolestedCount.get()>0)
	    		super.printStackTrace(s);
	    	else
	    		printStackTrace(new PrintWriterOrStream(s));
	    }
    }

    public String toString() {
    	// Falls back to getMessage when the chain text is blank, for example with no cause and the
    	// message excluded by includeInToStringWithAncestors.
    	String m = toStringWithAncestors();
    	if (m==null || m.trim().length()==0) {
    		if (getMessage()!=null)
    			return getMessage();
    		return "PwpException without message or exception pointer";
    	}
    	return m;
    }
    
    public String toStringWithAncestors() {
        StringBuffer m = new StringBuffer();
        
        // Set when the cause, directly or inside an InvocationTargetException, is a
        // WrappedException; this message is then indented two spaces under the nested text.
        boolean nestedPwp = false;
        if (hasException()) {
        	
        	Throwable t = getException();
        	if (t instanceof WrappedException) {
        		m.append( ((WrappedException)t).toStringWithAncestors() );
        		// Adds the separator only when the nested text is non-empty.
        		if (m.length()>0) m.append("\n");
        		nestedPwp = true;
        	} else if (t instanceof InvocationTargetException) {
        		// Unwraps one InvocationTargetException level and marks a nested
        		// WrappedException's text with "  (InvocationTargetException)".
        		t = ((InvocationTargetException)getException()).getTargetException();
            	if (t instanceof WrappedException) {        		
            		m.append( ((WrappedException)t).toStringWithAncestors() );
            		m.append("  (InvocationTargetException)\n");
            		nestedPwp = true;
            	} else {
        			m.append( t.toString() );
        			if (!m.toString().endsWith("\n")) m.append("\n");
            	}
        	} else {
    			m.append( getException().toString() );
    			if (!m.toString().endsWith("\n")) m.append("\n");
        	}
        }
        
        // Never null because getMessage maps null to "". For a WrappedException holding another
        // whose message is "inner", with its own message "outer", the result is "inner\n  outer".
        String msg = getMessage();
        if (msg.length()>0 && includeInToStringWithAncestors) {
        	if (nestedPwp) m.append("  ");
        	m.append(msg);
        	if (!msg.endsWith("\n")) m.append("\n");
        }
        
        String ms = m.toString();
        
        //remove trailing newline
        if (ms.endsWith("\n")) ms = ms.substring(0, ms.length()-1);
        
        return ms;
    }
    
}
