package us.oh.state.common.utility;

/**
 * A class for drawing pie chart onto a PdfPage.
 */
public class PdfPieChart {

    /**
     * Slices from the last drawMain. drawLegend reads them, so call drawMain first.
     */
    private PieSlice values[];

    /**
     * Creates the chart object. 
     */
    public PdfPieChart() {
        this.values = null;
    }

    private double totalValue = 0;
    /**
     * Largest angle one straight edge may cover when the arc is approximated by lines: 4 degrees.
     */
    private static final double MAXANG = 4 * (Math.PI / 180d);

    /**
     * Draws the chart onto the given area using the values provided.
     * @param page The page to manage drawing the chart on.
     * @param values An array of values for the slices.
     * @param x The x position of the chart in inches.
     * @param y The y position of the chart in inches.
     * @param width The width of the chart in inches.
     * @param height The height of the chart in inches.
     * @param startAngle The angle the first slice should start at.
     */
    public void drawMain(PdfPage page, PieSlice values[], double x, double y, double width, double height, double startAngle) {
        double xLocation = x;
        double yLocation = y;
        
        double rMajor = width / 2D;
        double rMinor = height / 2D;
        
        // x and y are the lower-left corner of the bounding box, and the ellipse is centered in
        // it.
        double xCenter = xLocation + rMajor;
        double yCenter = yLocation + rMinor;

        // A null array returns before values is replaced, so a later drawLegend still uses the
        // previous slices.
        if (values == null) {
            return;
        }
        this.values = values;

        totalValue = 0;
        for (int j = 0; j < values.length; ++j) {
            totalValue += values[j].getValue();
        }

        // Converts degrees to radians, counterclockwise from the positive x axis. Each slice
        // starts where the previous one ended.
        startAngle = (startAngle * Math.PI) / 180d;

        for (int j = 0; j < values.length; ++j) {
            PieSlice vals = values[j];


            startAngle = drawSlice(page, xCenter, yCenter, rMajor, rMinor, vals, startAngle);
        }        
    }

    private double drawSlice(PdfPage page, double cx, double cy, double rmaj, double rmin, PieSlice slice, double sAng) {
        page.setFillColor(slice.getFillColor());
        page.setLineColor(slice.getLineColor());

        // Compute angular range for this slice
        double ang = (slice.getValue() / totalValue) * 2 * Math.PI;

        // A slice's share of the total sets its angle; e.g. 25 of 100 gives pi/2. Exploded slices
        // move their center r inches along the slice's bisector.
        double r = slice.getExplodeDistance();
        cx += Math.cos(sAng+(ang / 2)) * r;
        cy += Math.sin(sAng+(ang / 2)) * r;
        
        // Draw the slice
        page.moveTo(cx, cy);
        // Taken before ang is reused as the per-segment step.
        double eAng = sAng + ang;

        // Truncates: a 90-degree slice gives 22 segments of about 4.09 degrees. A slice under
        // MAXANG still gets one segment, so its start edge is drawn.
        int numseg = Math.max(1, (int) (ang / MAXANG));
        ang /= numseg;

        // The first point lies on the start edge. The final edge to eAng is drawn after the loop,
        // and fillPoly closes the path back to the center.
        for (int j = 0; j < numseg; ++j) {
            page.drawTo(cx + Math.cos(sAng + (ang * j)) * rmaj, cy + Math.sin(sAng + (ang * j)) * rmin);            
        }
        page.drawTo(cx + Math.cos(eAng) * rmaj, cy + Math.sin(eAng) * rmin);
        page.fillPoly();

        return eAng;
    }

    /**
     * Draws the legend for the chart onto the given area.
     * @param page The page to manage drawing the chart on.
     * @param x The x position of the chart in inches.
     * @param y The y position of the chart in inches.
     * @param width The width of the chart in inches.
     * @param height The height of the chart in inches.
     * @param sampleWidth The width of the sample polygons in inches.
     * @param sampleHeight The height of the sample polygons in inches.
     * @param backgroundColor The background fill color to use.
     * @param borderThickness The thickness of the border to draw around the legend.
     * @param borderColor The color to use for to draw the border around the chart.
     */
    public void drawLegend(PdfPage page, double x, double y, double width, double height, double sampleWidth, double sampleHeight, int backgroundColor, double borderThickness, int borderColor) {
        double right = x + width;
        double top = y + height;

        // Halved so the sample square extends this far on each side of its center.
        sampleHeight /= 2.0;

        // The push keeps the legend's colors and border width from affecting later drawing.
        page.pushGraphicState();
        page.setFillColor(backgroundColor);
        page.setLineColor(borderColor);
        page.setLineWidth(borderThickness);
        page.fillRect(x, y, right, top);

    if (values == null) {
            page.popGraphicState();
            return;
        }
        // Rows are evenly spaced from the top; e.g. height 2 with 3 slices gives pitch 0.5 and
        // rows at top-0.5, top-1.0 and top-1.5.
        double pitch = height / (values.length + 1);
        x += pitch / 2.0;
        // sampleWidth only positions the sample and the label. The sample itself is sampleHeight
        // square.
        double cx = x + (sampleWidth / 2.0);
        y = top;

    for (int j = 0; j < values.length; ++j) {
            PieSlice vals = values[j];
            y -= pitch;
            page.setLineColor(vals.getLineColor());
            page.setFillColor(vals.getFillColor());
            page.fillRect(cx - sampleHeight, y - sampleHeight, cx + sampleHeight, y + sampleHeight);
        }
        page.popGraphicState();

        // Labels are dropped by half a sample height so their baseline sits at the sample's bottom
        // edge.
        y = top - sampleHeight;        
        x += sampleWidth + (pitch / 2.0);

    for (int j = 0; j < values.length; ++j) {
            PieSlice vals = values[j];
            y -= pitch;
            // Rotation 0 also clears any earlier text rotation.
            page.printTextRotated(x, y, 0, vals.getName());
        }
    }    
      
}
