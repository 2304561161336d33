/*
 * Draws a two-page PDF through PdfPage. main writes a page of tiled rectangles with rotated and
 * plain text, breaks the page, then draws a square crossed by two coloured diagonals. It closes
 * the page before its output stream.
 */
package org.belletra.java.samples;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import us.oh.state.common.utility.PdfPage;

public class PdfHello {
	
	public void makeSquare(PdfPage page) throws IOException {
		page.setFont(PdfPage.BOLD, 24);
		page.println("Tutorial - Hello 3");
		page.setFont(PdfPage.NORMAL, 12);
		page.println((new Date()).toString());

		page.drawRect(1.5, 2, 1.5+5.5, 2+5.5);
		
		page.setLineColor(0x00aa00);
		page.setLineWidth(.25*PdfPage.POINTS_PER_INCH);
		page.moveTo(1.5, 2);
		page.drawTo(1.5+5.5, 2+5.5);
		
		page.setLineColor(0xff00ff);
		page.moveTo(1.5, 7.5);
		page.drawTo(1.5+5.5, 2);
	}
	
	
	/**
	 * A shared, mutable line colour that both tile-based layouts read.
	 */
	public static int COLOUR = 0xc0c0c0;
	public void makeLetterSizeWithMini(PdfPage page) throws IOException {
		page.setLineColor(COLOUR);
		tile(page, 2, 4.125, 4, 2.625);
		
		page.setFont(PdfPage.BOLD, 24);
		page.setFont(PdfPage.ALTERNATE, 24);
		page.printTextRotated(3.7916666666666665, 2.625, -90, "Hello World");
		page.println("");
		page.setFont(PdfPage.NORMAL, 12);
		page.println("Text on a new line.");
	}
	
	public void makeA4SizeWithMini(PdfPage page) throws IOException {
		page.setPageHeight(841);
		page.setPageWidth(595);
		page.setLineColor(COLOUR);
		tile(page, 3, 2.625, 3, 4.125);
	}
	
	/**
	 * Lays out xCount by yCount rectangles of xWidth by yHeight, offset 0.0625 from the origin
	 * with a 0.125 gap; in the letter layout, cell x=1,y=3 spans 4.3125 to 8.4375 across and
	 * 8.3125 to 10.9375 down.
	 */
	public void tile(PdfPage page, int xCount, double xWidth, int yCount, double yHeight) {
		for (int x=0; x<xCount; x++) {
			for (int y=0; y<yCount; y++) {
				double x0 = .0625+(xWidth+.125)*x;
				double y0 = .0625+(yHeight+.125)*y;
				page.drawRect(x0, y0, x0+xWidth, y0+yHeight);
			}
		}
	}
	
	public static void main(String[] args) {
		try {
			PdfHello me = new PdfHello();
			
			String filename = "PdfHello.pdf";
			OutputStream out = new FileOutputStream(filename);
			PdfPage page = new PdfPage(out);

			me.makeLetterSizeWithMini(page);
			page.pageBreak();
			me.makeSquare(page);
						
			page.close();
			out.close();
		} catch (Exception e) { e.printStackTrace(); }
	}
	
}
