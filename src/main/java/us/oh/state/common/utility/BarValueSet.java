/*
 * Draws a value series as bars, one per value, optionally stacked on bars from earlier series in
 * the same chart. Stacking works through an array held by the chart. The first stackable series
 * creates that array at the baseline, and each stackable series draws up from the stored tops and
 * then writes back its new tops.
 */
package us.oh.state.common.utility;

public class BarValueSet extends ValueSet {
  private int barColor;
  private double barWidth;

  public BarValueSet(String name, double lineThickness, int lineColor, double values[],
    int barColor, double barWidth) {
    super(name, lineThickness, lineColor, values);
    this.barColor = barColor;
    this.barWidth = barWidth;
  }

  /**
   * When true, render draws each bar from the chart's shared bar stack instead of from the
   * baseline.
   */
  private boolean isStackable = false;

  public void setStackable(boolean setting) {
    isStackable = setting;
  }

  public boolean getStackable() {
    return isStackable;
  }

  public int getFillColor() {
    return barColor;
  }

  public double getBarWidth() {
    return barWidth;
  }

  public void setBarWidth(double width) {
    barWidth = width;
  }

  /**
   * A horizontal shift added to every bar, so several series can sit side by side within each
   * slot.
   */
  private double offsetDistance = 0.0;

  public void setOffset(double dist) {
    offsetDistance = dist;
  }

  public double getOffset() {
    return offsetDistance;
  }

  /**
   * Render bars from this ValueSet over the ChartGraphics frame.
   */
  public void render(ChartGraphics chart) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    chart.setFillColor(this.getFillColor());
    //
    int j = getValueCount();
    // Bars sit in j+1 equal steps so none touches an edge: 3 values over width 400 give incr 100,
    // with bar centres at 100, 200 and 300 plus the offset.
    double incr = chart.getWidth()/(j + 1);
    this.setScale(chart.getHeight());
    // The baseline is the chart's y location plus the series' base value.
    double yAxis = chart.getYLocation() + this.getBaseValue();
    //
    double x,x2;
    //see if there are any stackable bar values in this group
    double[] barStack = chart.getBarStack();
    // Only a stackable series that finds no stack creates one, sized to its own value count and
    // filled with the baseline; later stackable series index into that same array by position.
    if (this.getStackable() && barStack == null) {
      barStack = new double[this.getValueCount()];
      chart.setBarStack(barStack);
      //initialize the array
      for (int i=0; i < barStack.length; i++)
        barStack[i] = yAxis;
    }//end if
    //
    x = chart.getXLocation() - (this.getBarWidth()/2.0) +  this.getOffset();
    // x and x2 start one step left of the first bar, because each fillRect call increments both
    // before drawing.
    x2 = x + this.getBarWidth();
    int n = 0;
    while (j-- > 0) {
      if (this.getStackable()) {
        // The new top is the stored top plus this value: a stored 50 and a value of 20 draw from
        // 50 to 70 and store 70 for the next stacked series.
        double newHeight = barStack[n] + this.getNextValue();
        chart.fillRect(x += incr, barStack[n],x2 += incr, newHeight);
        barStack[n] = newHeight;
        n++;
      } else {
        chart.fillRect(x += incr, yAxis, x2 += incr, yAxis + this.getNextValue());
      }//end if
    }//end while
  }//end render

  public void sample(ChartGraphics chart,
    double x, double cx, double y, double size) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    chart.setFillColor(this.getFillColor());
    // The swatch is a filled square of side 2*size centred on cx, y.
    chart.fillRect(cx - size,y - size,cx + size,y + size);
  }

}
