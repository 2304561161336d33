/*
 * Draws a value series as a filled area. The path runs from the baseline at the left edge up
 * through each scaled value, then back down to the baseline at the right side, and the resulting
 * polygon is filled. The fill colour and behind-grid flag are stored here for callers to read.
 */
package us.oh.state.common.utility;

public class AreaValueSet extends LineValueSet {
  private int fillColor;
  private boolean behindGrid;

  public AreaValueSet(String name, double lineThickness, int lineColor, double values[],
    double indBeginRange, double indEndRange, int fillColor, boolean behindGrid) {
    super(name, lineThickness, lineColor, values, indBeginRange, indEndRange);
    this.fillColor = fillColor;
    this.behindGrid = behindGrid;
  }

  public int getFillColor() {
    return fillColor;
  }

  public boolean isBehindGrid() {
    return behindGrid;
  }

  public void setBehindGrid(boolean behindGrid) {
    this.behindGrid = behindGrid;
  }

  /**
   * Render a filled area from this ValueSet over the ChartGraphics frame.
   */
  public void render(ChartGraphics chart) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    chart.setFillColor(this.getFillColor());
    //
    int j = getValueCount();
    // Points are spread so the first sits on the left edge and the last on the right: 5 values
    // over width 200 give incr 50 and x at 0, 50, 100, 150, 200 from the left.
    double incr = chart.getWidth()/(j - 1);
    // The scale is set from the chart height before any value is read below.
    this.setScale(chart.getHeight());
    //
    double x = chart.getXLocation();
    // Starting and ending on the baseline lets fillPoly close a shape bounded below by the axis.
    chart.moveTo(chart.getXLocation(), chart.getYLocation());
    double yLoc = chart.getYLocation();
    chart.drawTo(x,yLoc + this.getFirstValue());
    while (--j > 0) {
      chart.drawTo(x += incr,yLoc + this.getNextValue());
    }
    chart.drawTo(chart.getRightSide(), yLoc);
    chart.fillPoly();
  }

  /**
   * The legend swatch is a filled rectangle 2*size tall from x to 2*cx - x, topped by a line in
   * the line colour; for example, x=10 and cx=20 give a right edge of 30.
   */
  public void sample(ChartGraphics chart,
    double x, double cx, double y, double size) {
    chart.setLineColor(this.getFillColor());
    chart.setLineWidth(this.getLineThickness());
    chart.setFillColor(this.getFillColor());
    double rgt = x + (cx - x)*2.0;
    chart.fillRect(x,y - size,rgt,y + size);
    chart.setLineColor(this.getLineColor());
    chart.moveTo(x,y + size);
    chart.drawTo(rgt,y + size);
  }

}
