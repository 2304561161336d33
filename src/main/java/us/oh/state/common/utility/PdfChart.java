package us.oh.state.common.utility;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/** Extension of PdfPage for chart printing.
  */
public class PdfChart extends PdfPage implements ChartGraphics
{	private double xLocation;
	private double yLocation;
	private double chartWidth;
	private double chartHeight;
	private double borderThickness;
	private double topSide;
	private double rightSide;
	private int backgroundColor;
	private int borderColor;

	/**
	 * Defaults keep rightSide and topSide equal to location plus size (1 + 1 = 2) until drawMain
	 * sets the real bounds.
	 */
	private void init() {
		borderThickness = 1;
		chartHeight = 1;
		chartWidth = 1;
		yLocation = 1;
		xLocation = 1;
		rightSide = 2;
		topSide = 2;
		borderColor = 0xffffff;
		backgroundColor = 0xffffff;
	}
	
	public PdfChart(OutputStream outStream) throws IOException
	{	super(outStream);
		init();
	}
	
	public PdfChart(OutputStream outStream, int width, int height) throws IOException
	{	super(outStream, width, height);
		init();
	}
	

	/**
	 * Renderables are kept in the order appended, and drawMain and drawLegend both walk them in
	 * that order.
	 */
	private Vector valueSets = null;
	
	/** Attach a ValueSet to the chart.
	  * @param vals A set of values to render .
	  * @see ChartGraphics
	  * @see LineDrawn
	  * @see PointDrawn
	  * @see BarsDrawn
	  */
	public void appendValues(Renderable vals) {
		if (valueSets == null) {
			valueSets = new Vector();
		}
		valueSets.addElement(vals);
	}
	
	private class GridSetting {
		double thickness;
		int perMinor;
		int color;
		
		GridSetting(double thickness, int perMinor, int color) {
			this.thickness = thickness;
			this.perMinor = perMinor;
			this.color = color;
		}
	}
	
	private Vector gridX = null;
	
	/** Request grid lines along the X axis.
	  * @param thickness Thickness of grid line in points.
	  * @param perMinor Number of minor intervals (horizontal) to skip between lines.
	  * @param color RGB color for the grid line.
	  */
	public void appendGridX(double thickness, int perMinor, int color) {
		if (gridX == null) {
			gridX = new Vector();
		}
		gridX.addElement(new GridSetting(thickness, perMinor, color));
	}
	
	private Vector gridY = null;
	
	/** Request grid lines along the Y axis.
	  * @param thickness Thickness of grid line in points.
	  * @param perMinor Number of minor intervals to skip (vertical) between lines. 
	  * @param color RGB color for the grid line.
	  */
	public void appendGridY(double thickness, int perMinor, int color) {
		if (gridY == null) {
			gridY = new Vector();
		}
		gridY.addElement(new GridSetting(thickness, perMinor, color));
	}
	
	private double[] barStack = null;
	private double minorX;
	private double minorY;
	
	/** Display a drawn chart within the given borders.
	  * @param x Horizontal position of the lower-left origin (SW).
	  * @param y Vertical position of the lower-left origin (SW).
	  * @param width Horizontal extent of lower-left to lower-right.
	  * @param height Vertical extent of lower-right to upper-right.
	  * @param minorX Number of minor intervals across the chart width.
	  * @param minorY Number of minor intervals across the chart height. 
	  * @param backgroundColor Color to use for chart background fill.
	  * @param borderThickness Thickness (points) for the chart border.
	  * @param borderColor Color to use for the chart border.
	  */
	public void drawMain(double x, double y, double width, double height,
		int minorX, int minorY, int backgroundColor, double borderThickness, int borderColor) {
		xLocation = x;
		yLocation = y;
		chartWidth = width;
		chartHeight = height;
		// Converts interval counts into step sizes in points for drawGrid; width 300 with minorX 6
		// gives a step of 50.
		this.minorX = width/minorX;
		this.minorY = height/minorY;
		this.borderThickness = borderThickness;
		this.backgroundColor = backgroundColor;
		this.borderColor = borderColor;
		// fillRect and clipRect take opposite corners rather than extents, so the far corner is
		// computed first.
		rightSide = xLocation + chartWidth;
		topSide = yLocation + chartHeight;
		setFillColor(backgroundColor);
		// Border color and width are set before the state is pushed, so popGraphicState brings
		// them back for the final border after renderers and the grid have changed them.
		setLineColor(borderColor);
		setLineWidth(borderThickness);
		fillRect(xLocation, yLocation, rightSide, topSide);
		Renderable vals;
		if (valueSets == null) {
			drawRect(xLocation, yLocation, xLocation + chartWidth, yLocation + chartHeight);
			return;
		}
		pushGraphicState();
		// Clipping keeps renderers and grid lines inside the chart area; it ends at
		// popGraphicState, so the border itself is not clipped.
		clipRect(xLocation, yLocation, rightSide, topSide);
		// Values flagged behind the grid are painted first, then the grid over them, then the rest
		// on top; reordering these passes changes what covers what.
		Enumeration e = valueSets.elements();
		while (e.hasMoreElements()) {
			vals = (Renderable)e.nextElement();
			if (vals.isBehindGrid()) {
				vals.render(this);
			}
		}
		if (gridX != null) {
			drawGrid(true);
		}
		if (gridY != null) {
			drawGrid(false);
		}
		e = valueSets.elements();
		while (e.hasMoreElements()) {
			vals = (Renderable)e.nextElement();
			if (!vals.isBehindGrid()) {
				vals.render(this);
			}		}
		// Clears any stack state renderers left through setBarStack, so a later chart does not
		// start from it.
		setBarStack(null);
		popGraphicState();
		drawRect(xLocation, yLocation, xLocation + chartWidth, yLocation + chartHeight);
	}

	/** Draw the legend associated with the main chart.
	  * @param x Horizontal position of the SW corner.
	  * @param y Vertical position of the SW corner.
	  * @param width Horizontal extent.
	  * @param height Vertical extent.
	  * @param sampleWidth Horizontal width for the sample object.
	  * @param sampleHeight Vertical height for the sample object.
	  */
	public void drawLegend(double x, double y, double width, double height, 
		double sampleWidth, double sampleHeight,
		int backgroundColor, double borderThickness, int borderColor) {
		double right = x + width;
		double top = y + height;
		// The halved value goes to each sample and also lowers each name by that amount below its
		// row.
		sampleHeight /= 2;
		pushGraphicState();
		setFillColor(backgroundColor);
		setLineColor(borderColor);
		setLineWidth(borderThickness);
		fillRect(x, y, right, top);
		if (valueSets == null) {
			popGraphicState();
			return;
		}
		// Rows are spaced evenly with one spare pitch: height 100 with three sets gives pitch 25
		// and rows at top-25, top-50 and top-75. Half a pitch also serves as the left margin and
		// the gap between sample and name.
		double pitch = height/(valueSets.size() + 1);
		x += pitch/2;
		double cx = x + sampleWidth/2;
		y = top;
		Enumeration e = valueSets.elements();
		ValueSet vals;
		e = valueSets.elements();
		while (e.hasMoreElements()) {
			// Every attached value must be a ValueSet here, or the cast throws ClassCastException.
			vals = (ValueSet)e.nextElement();
			y -= pitch;
			vals.sample(this, x, cx, y, sampleHeight);
		}
		// The state is restored before the names are printed, so the text does not use the
		// legend's fill, line color or width.
		popGraphicState();
		y = top - sampleHeight;
		x += sampleWidth + pitch/2;
		e = valueSets.elements();
		while (e.hasMoreElements()) {
			vals = (ValueSet)e.nextElement();
			y -= pitch;
			printTextRotated(x, y, 0, vals.getName());
		}
	}
	
	private void drawGrid(boolean isXaxis) {
		double x, y;
		Vector settings = gridX;
		if (!isXaxis) {
			settings = gridY;
		}
		Enumeration e = settings.elements();
		while (e.hasMoreElements()) {
			GridSetting gs = (GridSetting)e.nextElement();
			setLineColor(gs.color);
			setLineWidth(gs.thickness);
			if (isXaxis) {
				x = xLocation;
				while (true) {
					// Lines step out from the left edge every perMinor minor intervals; a line
					// landing on rightSide is skipped by the >= test. The loop ends only when
					// minorX*perMinor is positive.
					x += minorX*gs.perMinor;
					if (x >= rightSide) {
						break;
					}
					moveTo(x, yLocation);
					drawTo(x, topSide);
				}
			} else {
				y = yLocation;
				while (true) {
					y += minorY*gs.perMinor;
					if (y >= topSide) {
						break;
					}
					moveTo(xLocation, y);
					drawTo(rightSide, y);
				}				
			}
		}
	}
	
	/** Draw a list of labels that border the bottom of the chart (horizontal scale).
	  * @param xOffset Horizontal distance from the lower-left corner of the chart (to the left side).
	  * @param yOffset Vertical distance from the chart border (below bottom of the chart).
	  * @param angle Angle for labels in degrees.
	  * @param labels An array of labels to draw for each point on the chart.
	  * @param tailOffset Distance to the bottom of the label "tails."
	  */
	public void drawBottomLabels(double xOffset, double yOffset, 
		double angle, String labels[], double tailOffset) {
		double x = xLocation + xOffset;
		double y = yLocation - yOffset;
		// Labels are spread so the first sits at the left edge and the last at the right: width
		// 300 with four labels gives steps of 100. A single label is centred and gets no tail.
		double incr = chartWidth/2;
		int j;
		if (labels.length != 1) {
			incr = chartWidth/(labels.length - 1);
			for (j = 0; j < labels.length; ++j) {
				// A null entry keeps its slot but draws neither text nor tail.
				if (labels[j] != null) {
					printTextRotated(x + incr*j, y, angle, labels[j]);
					// Tails hang from the chart edge itself, unaffected by xOffset.
					moveTo(xLocation + incr*j, yLocation);
					drawTo(xLocation + incr*j, yLocation - tailOffset);
				}
			}
		} else {
			printTextRotated(x + incr, y, angle, labels[0]);
		}
	}
	
	/** Draw a list of labels that border the left of the chart (vertical scale).
	  * @param xOffset Horizontal distance from the lower-left corner of the chart (to the left side).
	  * @param yOffset Vertical distance from the lower-left corner of the chart (above the bottom of the chart).
	  * @param angle Angle for labels in degrees.
	  * @param labels An array of labels to draw for each point on the chart (from bottom to top).
	  * @param tailOffset Distance to the right side of the label "tails."
	  */
	public void drawLeftLabels(double xOffset, double yOffset, 
		double angle, String labels[], double tailOffset) {
		double x = xLocation - xOffset;
		double y = yLocation + yOffset;
		// Same spacing as drawBottomLabels, running bottom to top along the height.
		double incr = chartHeight/2;
		int j;
		if (labels.length != 1) {
			incr = chartHeight/(labels.length - 1);
			for (j = 0; j < labels.length; ++j) {
				if (labels[j] != null) {
					printTextRotated(x, y + incr*j, angle, labels[j]);
					moveTo(xLocation, yLocation + incr*j);
					drawTo(xLocation - tailOffset, yLocation + incr*j);
				}
			}
		} else {
			printTextRotated(x, y + incr, angle, labels[0]);
		}
	}
	
	public double[] getBarStack() {
		return barStack;
	}
	
	public void setBarStack(double[] newBarStack) {
		barStack = newBarStack;
	}

	public double getRightSide() {
		return rightSide;
	}
	
	public double getWidth() {
		return chartWidth;
	}
	
	public double getHeight() {
		return chartHeight;
	}
	
	public double getXLocation() {
		return xLocation;
	}
	
	public double getYLocation() {
		return yLocation;
	}
}
