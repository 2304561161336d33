/*
 * Tests PDF output in two ways: by searching the written file's raw bytes for content-stream
 * operators, and by rasterising page one with pdftoppm and counting pixels of one exact colour.
 * Each test writes into the JUnit temporary folder, and render puts its PNG there too. When
 * /usr/bin/pdftoppm is missing, render skips the test rather than failing it, after the checks
 * made before the call have already run.
 */
package us.oh.state.common.utility;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.belletra.Programs;
import org.belletra.java.samples.PdfHello;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfChartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** renders the PDF's first page with pdftoppm, as a reader would see it */
	BufferedImage render(File pdf) throws Exception {
		Assume.assumeTrue("pdftoppm not installed", new File("/usr/bin/pdftoppm").exists());
		// Renders at 36 dpi and only page 1 (-f 1 -l 1); pdftoppm adds the page number and .png to
		// the prefix "page".
		Process p = new ProcessBuilder("pdftoppm", "-png", "-r", "36", "-f", "1", "-l", "1", pdf.getPath(), new File(tmp.getRoot(), "page").getPath())
			.redirectErrorStream(true).start();
		// Standard error is merged in, and the output is read fully before waitFor so that a full
		// pipe cannot block the process.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		// Any output at all, even a warning, fails the test.
		assertEquals("pdftoppm complained: " + out, "", out);
		// The name filter skips the PDFs kept in the same folder, so exactly one PNG should match.
		File[] pngs = tmp.getRoot().listFiles((d, n) -> n.startsWith("page") && n.endsWith(".png"));
		assertEquals(1, pngs.length);
		return ImageIO.read(pngs[0]);
	}

	/**
	 * Alpha is masked off and the RGB must match exactly, so shaded edge pixels are not counted;
	 * e.g. 0xff0000ff & 0xffffff gives 0x0000ff.
	 */
	static int count(BufferedImage img, int rgb) {
		int n = 0;
		for (int x = 0; x < img.getWidth(); x++)
			for (int y = 0; y < img.getHeight(); y++)
				if ((img.getRGB(x, y) & 0xffffff) == rgb) n++;
		return n;
	}

	@Test
	public void pdfHelloWritesAPdfThatRenders() throws Exception {
		Programs.run(60, tmp.getRoot(), PdfHello.class);
		File pdf = new File(tmp.getRoot(), "PdfHello.pdf");
		// Tj shows the string before it, so the text must sit uncompressed in the content stream.
		assertTrue(new String(Files.readAllBytes(pdf.toPath())).contains("(Hello World)Tj"));
		assertTrue(count(render(pdf), 0xc0c0c0) > 100);
	}

	@Test
	public void chartDrawsLineBarAndGlyphSetsWithALegend() throws Exception {
		File pdf = tmp.newFile("chart.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		PdfChart chart = new PdfChart(out);
		double[] values = { 1, 4, 2, 5, 3 };
		ValueSet[] sets = {
			new BarValueSet("bars", 1, 0x000000, values, 0x0000ff, 0.3),
			new LineValueSet("line", 2, 0xff0000, values, 0, 4),
			new GlyphValueSet("glyphs", 1, 0x00ff00, values, 0, 4, 0x00ff00, new double[] { -.05, -.05, .05, -.05, .05, .05, -.05, .05 }),
			new BurstGlyphValueSet("bursts", 1, 0x00ff00, values, 0, 4, 0x00ff00, 6, new double[] { .08, .04 }) };
		for (ValueSet v : sets) {
			v.setRange(0, 5, 0);
			chart.appendValues(v);
		}
		chart.drawMain(1, 3, 5, 4, 4, 5, 0xffffff, 1, 0x000000);
		chart.drawLegend(1, 1, 3, 1.5, 0.3, 0.2, 0xffffff, 1, 0x000000);
		chart.close();
		out.close();
		String content = new String(Files.readAllBytes(pdf.toPath()));
		// b* closes, fills and strokes a path. n matches split the content into n+1 pieces, and 5
		// values times 2 glyph sets plus 2 legend entries gives 12.
		assertEquals("a glyph for each of the 5 values of both glyph sets, and one in the legend each", 12, content.split("b\\*").length - 1);
		// W sets the clip path and S strokes the current path, so "W S" would paint the clip
		// outline.
		assertFalse("the clip is not stroked", content.contains("W S"));
		BufferedImage img = render(pdf);
		assertTrue("bars", count(img, 0x0000ff) > 50);
		assertTrue("line", count(img, 0xff0000) > 20);
		assertTrue("glyphs", count(img, 0x00ff00) > 10);
	}

	@Test
	public void pieChartFillsItsSlices() throws Exception {
		File pdf = tmp.newFile("pie.pdf");
		FileOutputStream out = new FileOutputStream(pdf);
		PdfPage page = new PdfPage(out);
		PdfPieChart pie = new PdfPieChart();
		PieSlice[] slices = { new PieSlice("a", 3, 0xff0000), new PieSlice("b", 1, 0x0000ff), new PieSlice("c", .04, 0x00ff00) };
		pie.drawMain(page, slices, 1, 1, 4, 4, 0);
		pie.drawLegend(page, 1, 6, 3, 1, 0.3, 0.2, 0xffffff, 1, 0x000000);
		page.close();
		out.close();
		BufferedImage img = render(pdf);
		int red = count(img, 0xff0000), blue = count(img, 0x0000ff);
		// The slices weigh 3 to 1, so red should cover about three times blue; more than twice
		// leaves room for edges.
		assertTrue(red + " red, " + blue + " blue", red > 2 * blue && blue > 20);
		// Slice c weighs .04 of 4.04, about 1%.
		assertTrue("a 1% slice is filled, not only its edge", count(img, 0x00ff00) > 130);
	}

	@Test
	public void formatterPrintsALastLineWithoutNewlineAndFailedWritesThrow() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PdfPage page = new PdfPage(out);
		// The input has no final newline, yet its last line must still be written.
		new PdfFormatter().compile(new ByteArrayInputStream("first\nlast".getBytes()), page);
		page.close();
		assertTrue(out.toString().contains("(last)Tj"));
		try {
			// Every write throws, and close must pass the IOException on wrapped in an
			// UncheckedIOException.
			new PdfPage(new OutputStream() {
				public void write(int b) throws IOException { throw new IOException("disk full"); }
			}).close();
			fail("a failed write passed for a finished PDF");
		} catch (UncheckedIOException e) {
			assertEquals("disk full", e.getCause().getMessage());
		}
	}
}
