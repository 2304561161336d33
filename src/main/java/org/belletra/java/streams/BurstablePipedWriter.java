package org.belletra.java.streams;

import java.io.IOException;
import java.io.PipedWriter;

/**
 * Writer end of a BurstablePipedReader. The reader grows its buffer to take whatever is written,
 * so writing never blocks, however far the reader lags behind.
 */
public class BurstablePipedWriter extends PipedWriter {

  BurstablePipedReader sink;

  /* Act as the producer, connected to the given reader
   */
  public BurstablePipedWriter(BurstablePipedReader snk) throws IOException {
    connect(snk);
  }

  public BurstablePipedWriter() {
  }

  public synchronized void connect(BurstablePipedReader snk) throws IOException {
    if (snk == null) throw new NullPointerException();
    if (sink != null || snk.connected) throw new IOException("Already connected");
    sink = snk;
    snk.in = 0;
    snk.out = 0;
    snk.connected = true;
  }

  public void write(int c) throws IOException {
    if (sink == null) throw new IOException("Pipe not connected");
    sink.receive(c);
  }

  public void write(char cbuf[], int off, int len) throws IOException {
    if (sink == null) throw new IOException("Pipe not connected");
    if ((off | len | (off + len) | (cbuf.length - (off + len))) < 0) throw new IndexOutOfBoundsException();
    sink.receive(cbuf, off, len);
  }

  /** wakes a reader waiting for data */
  public synchronized void flush() throws IOException {
    if (sink != null) {
      synchronized (sink) {
        sink.notifyAll();
      }
    }
  }

  /** the reader returns -1 once it has read what was written before */
  public void close() throws IOException {
    if (sink != null) sink.receivedLast();
  }
}
