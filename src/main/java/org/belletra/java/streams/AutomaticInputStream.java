package org.belletra.java.streams;

import java.io.IOException;
import java.io.InputStream;

import org.belletra.java.process.PooledRunnable;
import org.belletra.java.util.WrappedException;

/**
 * As the name says, reads and buffers bytes automatically
 *
 */
public class AutomaticInputStream extends InputStream {
  InputStream parent;
  
  /**
   * Start a new object to read from the given parent in the background, caching the bytes
   * so as to accommodate timeout-based reads cleanly
   * @param parent
   */
  public AutomaticInputStream(InputStream parent) {
    this.parent = parent;
    // The prefetching reader begins here, so it may take the first byte of parent at once.
    privateReader.start();
  }
  
  public long skip(long n) throws IOException {
    long left = n;
    long read = 0;
    // Starting at 1024 forces one pass. A read shorter than a full chunk ends the loop.
    int readHere = 1024;
    byte b[] = new byte[1024];      
    while ((left>0) && (readHere==1024)) {
      readHere = read(b, 0, (left>1024?1024:(int)left));
      if (readHere<=0) break;
      left -= readHere;
      read += readHere;      
    }
    return read;
  }

  public int read() throws java.io.IOException {
    byte b[] = new byte[1];
    int i = read(b);
    // Maps results: byte 0..255, -1 at end, -2 when no byte is ready yet, -3 when the reader has
    // stopped.
    if (i==1) return b[0] & 0xFF;
    if (i==0) return -2;
    if (i==-1) return -1;
    return -3;
  }

  public int read(byte[] b) {
    return read(b, 0, b.length);    
  }
  
  /**
   * Never blocks on parent. Returns -2 once the reader has stopped, 0 when no byte is prefetched,
   * -1 at end, else the count.
   */
  public int read(byte[] b, int start, int count) {

    try {

    synchronized (privateReader) {
      if (!privateReader.isActive) return -2;
      if (privateReader.isReading()) return 0;
      
      // doesn't block ...
      int b1 = privateReader.peekByte();
      if (b1==-1) return -1;
      if (b1==-2) return 0;

      if (count<=0) return 0;
      
      b[start] = (byte)b1;
      int len = parent.available();
      // One slot holds the prefetched byte. For count 10 with 50 available, 9 more are read, 10 in
      // all.
      if (len>=count) len=count-1;

      // The reader cannot resume until this lock is released, so the direct parent.read below
      // finishes before its next fetch.
      privateReader.notify();
      privateReader.invalidateByte();
      if (len>0) {
        // The prefetched byte is already in b, so an error here still returns it.
        try {
          return parent.read(b, start+1, len)+1;
        } catch (IOException e) {
          lastError = e;
        }
      }
      return 1;    

    }
    
    } catch (IOException e) {
      // The error is kept in lastError and 0 is returned.
      lastError = e;
    }

    return 0; 
  }
  
  
  /** 
   * blocks as much as possible to fill b with at least one byte,
   * and returns the number of bytes actually read 
   */
  public int read(int timeout, byte[] b) {
    int bytesRead = 0;
    long startTime = System.currentTimeMillis();
    while ( (bytesRead < b.length) &&
            ((timeout==-1) || (timeout>(System.currentTimeMillis()-startTime))) &&
            !eof()  ) {
      int newBytesRead = read(b, bytesRead, b.length-bytesRead);
      if (newBytesRead>0) {
        bytesRead += newBytesRead;
      } else if (newBytesRead==0) {
        // block for some minimal and adjusted amount of time
        try {
          // Waits at least 100 ms per empty poll. With no limit, delayTime is negative, so 100 is
          // used.
          long delayTime = timeout - (System.currentTimeMillis() - startTime);
          if ((delayTime > 0) || (timeout==-1))
            waitForBytes(delayTime>100 ? (int) delayTime : 100);
        } catch (InterruptedException e) {
          // An interrupt surfaces as the unchecked WrappedException.
          throw new WrappedException(e);
        }
      }
    }
    
    if ((bytesRead==0) && eof()) return -1;
    return bytesRead;
  }


  protected void finalize() throws Throwable {
    release();
  }


  public void release() {
    try {
      close();
    } catch (Exception e) {}

    if (privateReader.isActive) {
      privateReader.interrupt();
    }    
  }
  
  
  /**
   * Terminate any reading thread and close this stream.
   * @exception java.io.IOException
   */
  public void close() throws IOException {
    try {
      // Closing parent first may end a reader blocked in parent.read.
      parent.close();
    } catch (IOException e) {}
    
    if (privateReader.isActive) {
      privateReader.interrupt();
      synchronized (privateReader) {
        // Wakes a reader parked in wait() so the interrupt can end it.
        privateReader.notifyAll();
      }
    }
    // close again after the reading thread has been interrupted
    try {
      parent.close();
    } catch (IOException e) {}
  }

  private boolean eof = false;
  private void eof(boolean b) {
    eof = b;
  }
  
  public boolean eof() {
    return eof;
  }

  public void waitForBytes() throws InterruptedException {
    privateReader.waitForBytes();
  }
  

  public void waitForBytes(int timeout) throws InterruptedException {
    privateReader.waitForBytes(timeout);
  }

  /**
   * Background reading thread which tracks the last byte read.
   * <p>
   * It prefetches the next byte, so that {@link #available()} has a
   * meaningful answer and to allow a blocking
   * {@link #waitForBytes(int)} method.
   */
  private class PrivateReadingThread extends PooledRunnable {

    private Object bytesAvailableLock = new Object();
    
    public Object getBytesAvailableLock() {
      return bytesAvailableLock;      
    }
    
    public boolean isActive = true;
    
    private boolean isReading = true;    
    
    /**
     * -2 means no byte held, -1 end of stream, otherwise the byte last read.
     */
    private int b = -2;
    
    public PrivateReadingThread() {
      super("AutomaticInputStream-ReadingThread-"+(instanceCount++)+"-"+"for-"+Thread.currentThread().getName());
    }

    /** returns the prefetched byte without blocking, or -2 if there is none */
    public int peekByte() {
      return b;
    }
    
    /** drops the current byte, allowing a new one to be fetched */
    public void invalidateByte() {
      // Only a real byte is dropped. -1 stays, so end of stream keeps being reported.
      if (b>=0) b=-2;
    }

    /** returns 1 if the next  byte has already been fetched */
    public synchronized int available() {
      if (!isReading() && b>=0) return 1;
      return 0;
    }

    /** blocks until the next byte is fetched */
    public void waitForBytes() throws InterruptedException { 
      waitForBytes(0);
    }

    /** blocks until the next byte is fetched or the timeout elapses */
    public void waitForBytes(int timeout) throws InterruptedException {
      // timeout 0 waits without limit, as Object.wait(0) does. The check is made under the lock the
      // reader notifies on, reading the field since isReading() would take the reader's monitor.
      synchronized (getBytesAvailableLock()) {
        if (isReading || b==-2)
          if (timeout>-1)
            getBytesAvailableLock().wait(timeout);
          else
            getBytesAvailableLock().wait();
        }
    }

    /** whether the thread is still fetching the next byte */
    public synchronized boolean isReading() { 
      return isReading;
    }
    
    public void run() {
      try {
        while (true) {
          // Reads outside the lock, so blocking here never holds the monitor read() needs.
          b = parent.read();
          if (b==-1) eof(true);
          synchronized (this) {
            synchronized (getBytesAvailableLock()) {
              // evaluate these after notifying, since they may be set in the meantime
              isReading = false;
              getBytesAvailableLock().notifyAll();
            }
            // Parks until a consumer takes the byte and calls notify.
            wait();
            isReading = true;
          }
        }
      } catch (InterruptedException e) {
        // interrupt quits thread
      
      } catch (Exception e) {
        lastError = e;

      } finally {
        // On any exit, marks end of stream and wakes waiters so waitForBytes returns.
        synchronized (this) {
          eof(true);
          isActive = false;          
          isReading = false;
          synchronized (getBytesAvailableLock()) {
            getBytesAvailableLock().notifyAll();
          }
        }
        
      }
    }    
  }

  private PrivateReadingThread privateReader = new PrivateReadingThread();
  
  // last error seen while reading
  protected Exception lastError = null;

  public int available() throws IOException {
    synchronized (privateReader) {
      if (privateReader.isReading()) return 0;
      // At most one prefetched byte plus what parent reports.
      return privateReader.available()+parent.available();
    }    
  }

  /**
   * The reader thread's name takes the counter first. An instance whose reader is named 4 gets id
   * 5.
   */
  private int instanceId = instanceCount++;
  public String toString() {
    return super.toString()+"-"+instanceId;
  }

  private static int instanceCount = 0;
  
}
