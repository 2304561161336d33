package org.belletra.java.streams;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Caches any characters written in a char array writer
 * and returns the cached characters via the <code>getWrittenChars()</code> method. 
 *
 */
public class CachingWriter extends Writer {
	
	Writer target;
	CharArrayWriter charArrayWriter = new CharArrayWriter();
	
	public CachingWriter(Writer w) {
		target = w;
	}
	
	public char[] getWrittenChars() {
		// Returns a copy of every char written since creation. flush never clears it.
		return charArrayWriter.toCharArray();		
	}
		
	/* (non-Javadoc)
	 * @see java.io.Writer#write(int)
	 */
	public void write(int c) throws IOException {
		// Every char goes to target first, then to the cache, so a failing target write is not
		// cached.
		target.write(c);
		charArrayWriter.write(c);
	}
	
	/* (non-Javadoc)
	 * @see java.io.Writer#write(char[], int, int)
	 */
	public void write(char[] cbuf, int off, int len) throws IOException {
		target.write(cbuf, off, len);
		charArrayWriter.write(cbuf, off, len);
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#flush()
	 */
	public void flush() throws IOException {
		target.flush();
		charArrayWriter.flush();
	}

	/* (non-Javadoc)
	 * @see java.io.Writer#close()
	 */
	public void close() throws IOException {
		// charArrayWriter is left open, so getWrittenChars still works after close.
		target.close();
		target.close();		
	}

}
