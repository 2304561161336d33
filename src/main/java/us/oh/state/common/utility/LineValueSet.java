/*
 * Draws a value series as a polyline across the chart width and keeps the independent-axis range
 * given at construction.
 */
package us.oh.state.common.utility;

public class LineValueSet extends ValueSet {
  private double indBeginRange;
  private double indEndRange;
  private double depMinValue;
  private double depMaxValue;
  private double incr;

  public LineValueSet(String name, double lineThickness, int lineColor, double values[],
    double indBeginRange, double indEndRange) {
    super(name, lineThickness, lineColor, values);
    this.indBeginRange = indBeginRange;
    this.indEndRange = indEndRange;
    // The step between independent-axis values: a range from 0 to 10 over 6 values gives 2.
    incr = (indEndRange - indBeginRange)/(values.length - 1);
  }

  /**
   * Render a line from this ValueSet over the ChartGraphics frame.
   */
  public void render(ChartGraphics chart) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    //
    int j = getValueCount();
    // Values are spaced so the first and last points touch the chart's left and right edges.
    double incr = chart.getWidth()/(j - 1);
    this.setScale(chart.getHeight());
    //
    double x = chart.getXLocation();
    double yLoc = chart.getYLocation();
    chart.moveTo(x,yLoc + this.getFirstValue());
    while (--j > 0) {
      chart.drawTo(x += incr,yLoc + this.getNextValue());
    }
  }

  /**
   * The legend sample is a horizontal line from x to 2*cx - x, centred on cx.
   */
  public void sample(ChartGraphics chart,
    double x, double cx, double y, double size) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    chart.moveTo(x,y);
    chart.drawTo(x + (cx - x)*2.0,y);
  }

}
