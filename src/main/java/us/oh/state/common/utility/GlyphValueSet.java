/*
 * Draws a value series as a filled glyph at each point, optionally joined by a line. The glyph is
 * a flat list of x,y offsets around the point, traced as a path and filled.
 */
package us.oh.state.common.utility;

public class GlyphValueSet extends LineValueSet {
  private int fillColor;
  /**
   * Flat pairs: entries 2k and 2k+1 are the x and y offsets of vertex k; a trailing odd entry is
   * ignored, since numPoints is length/2.
   */
  private double[] glyphCoords;

  public GlyphValueSet(String name, double lineThickness, int lineColor, double values[],
    double indBeginRange, double indEndRange, int fillColor, double[] glyphCoords) {
    super(name, lineThickness, lineColor, values, indBeginRange, indEndRange);
    this.fillColor = fillColor;
    this.glyphCoords = glyphCoords;
  }

  public int getFillColor() {
    return fillColor;
  }

  /**
   * When true, render and sample also draw a line through the points.
   */
  private boolean isConnected = false;

  public void setConnected(boolean setting) {
    isConnected = setting;
  }

  public boolean getConnected() {
    return isConnected;
  }

  public double[] getGlyphCoords() {
    return glyphCoords;
  }

  /**
   * Render glyphs (and an optional connecting line) from this ValueSet over the ChartGraphics frame.
   */
  public void render(ChartGraphics chart) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    chart.setFillColor(this.getFillColor());
    //
    int j = getValueCount();
    double incr = chart.getWidth()/(j - 1);
    this.setScale(chart.getHeight());
    //
    double x = chart.getXLocation();
    double yLoc = chart.getYLocation();
    // The joining line is drawn first, so glyphs filled afterwards sit on top of it.
    if (this.getConnected()) {
      chart.moveTo(x,yLoc + this.getFirstValue());
      while (--j > 0) {
        chart.drawTo(x += incr,yLoc + this.getNextValue());
      }
    }
    //
    j = getValueCount();  // also rewinds getNextValue to the first value, which gets a glyph too
    x = chart.getXLocation();
    //
    chart.moveTo(x,yLoc + this.getValue(0));
    double[] glyph = this.getGlyphCoords();
    double gx, gy, ptX, ptY;
    int pt;
    int numPoints = glyph.length/2;
    // Each glyph is centred on the x taken before the increment, so the first glyph lands on the
    // left edge and the last on the right, matching the joining line's points.
    while (j-- > 0) {
      ptX = x;
      x += incr;
      ptY = yLoc + this.getNextValue();
      for (pt=0; pt < numPoints; pt++) {
        gx = ptX + glyph[pt*2];
        gy = ptY + glyph[pt*2+1];
        if (pt == 0)
          chart.moveTo(gx,gy);
        else
          chart.drawTo(gx,gy);
      }//end for pt
      // Filled once per glyph after its vertices, so each glyph becomes a separate polygon.
      chart.fillPoly();
    }//end while
  }//end render

  public void sample(ChartGraphics chart,
    double x, double cx, double y, double size) {
    chart.setLineColor(this.getLineColor());
    chart.setLineWidth(this.getLineThickness());
    chart.setFillColor(this.getFillColor());
    if (this.getConnected()) {
      chart.moveTo(x,y);
      chart.drawTo(x + (cx - x)*2.0,y);
    }
    //
    double[] glyph = this.getGlyphCoords();
    double gx, gy;
    int pt;
    int numPoints = glyph.length/2;
    for (pt=0; pt < numPoints; pt++) {
      // The legend glyph is centred on cx, midway along the legend line from x to 2*cx - x.
      gx = cx + glyph[pt*2];
      gy = y + glyph[pt*2+1];
      if (pt == 0)
        chart.moveTo(gx,gy);
      else
        chart.drawTo(gx,gy);
    }
    chart.fillPoly();
  }

}
