/*
 * Runs sample code against real files: FileChannelExample's writing, copying and memory mapping,
 * ParseMp3 reading text out of a small tag, and General's formatting of nanosecond times and real
 * numbers. Files go into a TemporaryFolder that JUnit deletes after each test. The exception is
 * the memory-mapped file, which the sample writes under a fixed name in the working directory.
 */
package org.belletra.java;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.belletra.Programs;
import org.belletra.java.samples.FileChannelExample;
import org.belletra.java.util.General;
import org.belletra.music.ParseMp3;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SamplesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void fileChannelExampleWritesAndCopiesFiles() throws Exception {
		String prefix = tmp.getRoot().getPath() + "/small-";
		new FileChannelExample().makeLotsSmallFiles(2, 3, prefix);
		File f = new File(prefix + "00001.txt");
		// The file numbered 00001 is checked; its length and the place where "0000200 " starts fix
		// the layout the sample writes.
		assertEquals(3000, f.length());
		assertEquals(2000, new String(Files.readAllBytes(f.toPath())).indexOf("0000200 "));
		new FileChannelExample().copyFile(f.getPath(), prefix + "copy.txt");
		assertArrayEquals(Files.readAllBytes(f.toPath()), Files.readAllBytes(new File(prefix + "copy.txt").toPath()));

		File mapped = new File("filename");
		// The file is deleted first so the sample has to create it, and deleted again afterwards
		// so it does not stay in the working directory.
		mapped.delete();
		try {
			new FileChannelExample().persistingMemoryMappedFile();
			assertArrayEquals("a new file gets its byte", new byte[] { (byte) 0xFF }, Files.readAllBytes(mapped.toPath()));
		} finally {
			mapped.delete();
		}
	}

	@Test
	public void parseMp3PrintsTheStringsOfATag() throws Exception {
		File mp3 = tmp.newFile("song.mp3");
		// ISO-8859-1 turns each char of the literal into exactly one byte, and both "Hello Song"
		// and "Artist" must appear in what the program prints.
		Files.write(mp3.toPath(), "ID3\3\0\0\0\0\0\40TIT2\0\0\0\13\0\0\0Hello Song\0TPE1\0\0\0\7\0\0\0Artist".getBytes("ISO-8859-1"));
		String out = Programs.run(30, ParseMp3.class, mp3.getPath());
		assertTrue(out, out.contains("Hello Song") && out.contains("Artist"));
		byte[] utf16 = { 1, (byte) 0xFF, (byte) 0xFE, 'A', 0, 0, 0, (byte) 0xFF, (byte) 0xFE, 'B', 0, 0, 0 };
		// Each parseText call reads the next string and moves past it, so the two calls give A and
		// then B.
		ParseMp3 p = new ParseMp3(utf16, true);
		assertEquals("A", p.parseText());
		assertEquals("B", p.parseText());
	}

	@Test
	public void timeStringsCarryTheRoundingIntoTheNextUnit() {
		// 9,999,999 ns is 9.999999 ms and rounds up to 10.000ms; 10,999,999 gives 11.00ms,
		// 12,345,678 gives 12.35ms, and below a millisecond the value stays in ns.
		assertEquals("10.000ms", General.makeTimeStringNano(9_999_999));
		assertEquals("11.00ms", General.makeTimeStringNano(10_999_999));
		assertEquals("12.35ms", General.makeTimeStringNano(12_345_678));
		assertEquals("500ns", General.makeTimeStringNano(500));
	}

	@Test
	public void realStringsOfNegativeNumbersKeepTheirFigures() {
		// The third argument matches the figures shown: five in -1234.5, and three in both
		// -0.00123 and 1.23E5, so the minus sign does not use up a figure.
		assertEquals("-1234.5", General.makeRealString(-1234.5, 20, 5, -1));
		assertEquals("-0.00123", General.makeRealString(-0.00123, 20, 3, -1));
		assertEquals("1.23E5", General.makeRealString(123456.0000123, 5, 3, -1));
	}
}
