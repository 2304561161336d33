package org.belletra.java.streams;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * Holds either a PrintWriter or a PrintStream, so one method can print to both.
 */
public class PrintWriterOrStream {

	final Object out;

	public PrintWriterOrStream(PrintWriter out) { this.out = out; }
	public PrintWriterOrStream(PrintStream out) { this.out = out; }

	/** the PrintWriter or PrintStream given */
	public Object getPrintWriterOrStream() { return out; }

	public void printStackTrace(Throwable t) {
		if (out instanceof PrintWriter) t.printStackTrace((PrintWriter)out);
		else t.printStackTrace((PrintStream)out);
	}
}
