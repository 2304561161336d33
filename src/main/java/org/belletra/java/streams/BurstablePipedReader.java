package org.belletra.java.streams;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.PipedReader;

/**
 * @see BurstablePipedWriter
 */
public class BurstablePipedReader extends PipedReader {

  boolean closedByWriter = false;
  boolean closedByReader = false;
  boolean connected = false;

  int sizePipe = 1024;

  char buffer[] = new char[sizePipe];
  int in = 0;
  int out = 0;

  /* Act as the consumer, connected to the given writer
   */
  public BurstablePipedReader(BurstablePipedWriter src) throws IOException {
  	connect(src);
  }

  /* Act as the consumer
   */
  public BurstablePipedReader() {
  }


  public void connect(BurstablePipedWriter src) throws IOException {
  	src.connect(this);
  }

  /* Receive a character into the buffer.
   * Called by the producer.
   */

  synchronized void receive(int c) throws IOException {
    if (!connected) {
			if (closedByReader || closedByWriter) {
  			throw new IOException("Pipe closed");
			} else {
	  		throw new IOException("Pipe not connected");
			}
    }

    // Grows only by as much as needed. With size 1024, in 1024 and out 0, the new size is
    // 1025+1024=2049. With out 500, the size stays 1024 and the data moves to the front.
    if (in + 1> sizePipe) {
      int newSizePipe = 1 + in - out;
      if (newSizePipe > sizePipe)
      	newSizePipe += sizePipe - out;
      else newSizePipe = sizePipe;
      setPipeSize(newSizePipe);
    }
		try {
			buffer[in] = (char)c;
		} catch (IndexOutOfBoundsException e) {
  	   //this occurs if there is a buffer overrun (because another thread alerted us to more data)
  	   //so now just cancel this data and try again by incrementing in later on (on normal completion the index is incremented)
 		   if (in!=-1) throw e;
 		   in = 0;
 		   receive(c);
 		   in--;
   }
    in++;
  }

  synchronized void receive(char c[], int off, int len) throws IOException {
    if (!connected) {
			if (closedByReader || closedByWriter) {
  			throw new IOException("Pipe closed");
			} else {
	  		throw new IOException("Pipe not connected");
			}
    }

    if (in + len> sizePipe) {
      int newSizePipe = len + in - out;
      if (newSizePipe >sizePipe)
      	newSizePipe += sizePipe - out;
      else newSizePipe = sizePipe;
      setPipeSize(newSizePipe);
    }


		try {
			System.arraycopy(c, off, buffer, in,len);
		} catch (IndexOutOfBoundsException e) {
  	   //this occurs if there is a buffer overrun (because another thread alerted us to more data)
  	   //so now just cancel this data and try again by incrementing in later on (on normal completion the index is incremented)
 		   if (in!=-1) throw e;
 		   in = 0;
 		   receive(c, off, len);
 		   in-=len;
   }
    in += len;
  }

	/**
	 * Moves the unread chars [out,in) to index 0. It throws if they do not fit. When in is 0,
	 * nothing is kept.
	 */
	public synchronized void setPipeSize(int newSizePipe) {
		char[] newBuffer = new char[newSizePipe];
    if (in>0) {
	    if (in-out>newSizePipe) throw new IndexOutOfBoundsException("new pipe size '"+newSizePipe+"' not large enough to accommodate current data");
			System.arraycopy(buffer, out, newBuffer, 0, in-out);
			in-=out;
		  out=0;
		}
		buffer = newBuffer;
	  sizePipe = newSizePipe;
  }

  public int getPipeSize() {
    return sizePipe;
  }

	// bytes available
	public int available() {
		return in>0 ? in-out : 0;
	}

  synchronized void receivedLast() {
    closedByWriter = true;
    notifyAll();
  }


  public synchronized int read() throws IOException {
    if (!connected) {
			if (closedByReader) {
	  		throw new IOException("Pipe closed");
			} else if (closedByWriter) {
		    return -1;
			} else {
	  		throw new IOException("Pipe not connected");
			}
    }

    // Polls every 300 ms and wakes writers each time, until data arrives or the writer has closed.
    while (in<=0) {
      if (closedByWriter) {
        return -1;
      }
      notifyAll();
      try { wait(300); }
			catch (InterruptedException ex) {
	  		throw new InterruptedIOException();
			}
    }

    int ret = buffer[out++];
    // Once drained, both indices restart at 0 so the next write begins at the front.
    if (in==out) {
      in=0;
      out=0;
    }
    return ret;
  }

	public synchronized int read(char[] cbuf, int off, int len)
	 throws IOException
	{
		if (len==0) return 0;

		// get one byte	 
    int c = read();
    if (c<0) return -1;
		cbuf[off] = (char)c;
		// read() already took one char, so at most len-1 more are copied.
		int rlen = Math.min(in-out, len-1);
		if (rlen>0) {
		  System.arraycopy(buffer, out, cbuf, off+1, rlen);
      out += rlen;
      if (out==in) {
        out=0;
        in=0;
        // Once the writer has closed and the data is drained, the pipe is marked unconnected and
        // shrunk. Later reads then return -1.
        if (closedByWriter) {
        	connected = false;
        	setPipeSize(1);
        }	
      }
	  }
		// The count includes the char taken by read().
		return ++rlen;
	}

  public synchronized boolean ready() throws IOException {
    if (!connected) {
      if (closedByReader) {
  		  throw new IOException("Pipe closed");
    	} else {
  		  throw new IOException("Pipe not connected");
      }
    }
    if (in <= 0) {
      return false;
    }
    return true;
  }

  /**
   * Waiting threads are not notified here.
   */
  public void close() throws IOException{
    in = 0;
    closedByReader = true;
    connected = false;
  }


	public char[] getBuffer() {
		return buffer;
	}

	public int getBufferStart() {
		return out;
	}

	public int getBufferEnd() {
		return in>0 ? in-out : 0;
	}

}
