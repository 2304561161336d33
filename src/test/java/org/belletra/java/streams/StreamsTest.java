/*
 * Checks the stream classes of org.belletra.java.streams. A BurstablePipedWriter connects to one
 * BurstablePipedReader when it is built, and text written to it is read back from that reader. The
 * pipe tests send a large text across threads, count unread chars and reject a second writer.
 * AutomaticInputStream is read to end of stream, waiting whenever a read yields nothing, and
 * CachingWriter passes text on while keeping a copy of it.
 */
package org.belletra.java.streams;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringWriter;

import org.junit.Test;

public class StreamsTest {

	@Test
	public void textWrittenToAPipeIsReadBackWhole() throws Exception {
		final BurstablePipedReader reader = new BurstablePipedReader();
		final BurstablePipedWriter writer = new BurstablePipedWriter(reader);
		final StringBuilder sent = new StringBuilder();
		// The numbers 0 to 19999 make 88,890 digits; with a newline after each multiple of 10 and
		// a space after every other number, that comes to 108,890 chars.
		for (int i = 0; i < 20000; i++) sent.append(i).append(i % 10 == 0 ? '\n' : ' ');
		// The writer runs on its own thread so the reader can drain the pipe at the same time.
		Thread t = new Thread(() -> {
			try {
				String s = sent.toString();
				// Slices of 777 chars do not line up with the reader's 500-char buffer, so reads
				// cross write boundaries.
				for (int i = 0; i < s.length(); i += 777)
					writer.write(s.toCharArray(), i, Math.min(777, s.length() - i));
				writer.flush();
				// Closing ends the stream, so read returns a negative count and the loop below
				// stops.
				writer.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		StringBuilder got = new StringBuilder();
		char[] buf = new char[500];
		for (int n; (n = reader.read(buf, 0, buf.length)) >= 0; ) got.append(buf, 0, n);
		t.join();
		assertEquals(sent.toString(), got.toString());
	}

	@Test
	public void availableCountsTheUnreadChars() throws Exception {
		BurstablePipedReader reader = new BurstablePipedReader();
		BurstablePipedWriter writer = new BurstablePipedWriter(reader);
		writer.write("0123456789".toCharArray(), 0, 10);
		reader.read(new char[3], 0, 3);
		// 10 chars written minus 3 read leaves 7.
		assertEquals(7, reader.available());
	}

	@Test(expected = java.io.IOException.class)
	public void aReaderTakesOneWriter() throws Exception {
		BurstablePipedReader reader = new BurstablePipedReader();
		new BurstablePipedWriter(reader);
		// A second writer on the same reader throws IOException.
		new BurstablePipedWriter(reader);
	}

	@Test
	public void automaticInputStreamPassesEveryByte() throws Exception {
		byte[] data = new byte[5000];
		// Each value i*7 is cut to its low byte, so the data is not a plain count.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		AutomaticInputStream in = new AutomaticInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[300];
		long end = System.currentTimeMillis() + 10000;
		// A read of 0 means nothing is buffered yet, so the loop waits up to 100 ms for bytes; -1
		// ends the loop, and the 10-second deadline stops it if the end never comes, which then
		// fails the comparison.
		for (int n; (n = in.read(buf, 0, buf.length)) != -1 && System.currentTimeMillis() < end; )
			if (n > 0) out.write(buf, 0, n);
			else in.waitForBytes(100);
		assertArrayEquals(data, out.toByteArray());
	}

	@Test
	public void cachingWriterPassesAndKeepsWhatIsWritten() throws Exception {
		StringWriter target = new StringWriter();
		CachingWriter w = new CachingWriter(target);
		w.write("hello ");
		w.write('w');
		// Chars 1 to 4 of "world" are "orld", which follow "hello " and 'w' to make "hello world".
		w.write("world".toCharArray(), 1, 4);
		w.flush();
		assertEquals("hello world", target.toString());
		assertEquals("hello world", new String(w.getWrittenChars()));
	}
}
