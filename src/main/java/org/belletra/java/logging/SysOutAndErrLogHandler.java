package org.belletra.java.logging;

import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.belletra.java.util.General;

/** simple logging on stdout; caller is responsible for closing streams if so desired */
public class SysOutAndErrLogHandler extends Handler {
	
	/** whether to show time stamp on output lines */ 
	public boolean showTime = true;
	
	/** whether Warnings and Errors (level 900 and above) should be sent to both streams */
	public boolean showErrorsInBoth = true; 

    /**
     * null means the current System.out or System.err, looked up on each use.
     */
    protected PrintStream out = null;
    protected PrintStream err = null;

    public void setStreams(PrintStream out, PrintStream err) {
    	this.out = out;
    	this.err = err;
    }
    
    public PrintStream getOutStream() {
    	if (out==null) return System.out;
    	return out;
    }
    public PrintStream getErrStream() {
    	if (err==null) return System.err;
    	return err;
    }
	
    /** @see java.util.logging.Handler#publish(java.util.logging.LogRecord) */
	public void publish(LogRecord record) {
		if (!isLoggable(record)) return;
		// WARNING (900) and above goes to the err stream; with showErrorsInBoth it is also echoed
		// to out, without the stack trace.
		if (Level.WARNING.intValue()<=record.getLevel().intValue()) {
			// The lock keeps the message and its stack trace together, but only against other code
			// that also synchronizes on this stream.
			synchronized (getErrStream()) {
				// Prints the raw record message; no formatter is used, so parameters and
				// localization are not applied.
				getErrStream().println( 
						(showTime ? General.makeDateString()+"  " : "")+
						record.getMessage() );
				if (record.getThrown()!=null)
					record.getThrown().printStackTrace(getErrStream());
			}
			if (!showErrorsInBoth) return;
		}
		synchronized (getOutStream()) {
			getOutStream().println( 
					(showTime ? General.makeDateString()+"  " : "")+
					record.getMessage() );
		}
	}

	/** @see java.util.logging.Handler#flush() */
	public void flush() {
		getOutStream().flush();
		getErrStream().flush();
	}

	/** @see java.util.logging.Handler#close()  does nothing since we just wrap the two global streams */
	public void close() throws SecurityException {
	}
	
	/** sets this as root handler, removing other loggers
	 * @return handler added
	 */
	public static SysOutAndErrLogHandler setAsRootLogHandler() {
        // Every existing root handler is removed so each record is printed once, by the new
        // handler only.
        Handler h[] = Logger.getLogger("").getHandlers();
        for (int i=0; i<h.length; i++) {
            Logger.getLogger("").removeHandler(h[i]);
        }
        // A new Handler's level defaults to ALL, so filtering is left to the loggers and to
        // FastLogger's global minimum.
        SysOutAndErrLogHandler lh = new SysOutAndErrLogHandler();
        Logger.getLogger("").addHandler(lh);
        return lh;
	}

}
