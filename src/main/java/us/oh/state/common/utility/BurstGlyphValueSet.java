/*
 * Builds star or polygon glyph coordinates from a point count and a list of radii, and passes them
 * to GlyphValueSet.
 */
package us.oh.state.common.utility;

public class BurstGlyphValueSet extends GlyphValueSet {
  public BurstGlyphValueSet(String name, double lineThickness, int lineColor, double values[],
    double indBeginRange, double indEndRange, int fillColor, int numPoints, double radii[]) {
    super(name, lineThickness, lineColor, values, indBeginRange, indEndRange, fillColor, calcBurst(numPoints,radii));
  }

  /**
   * Places numPoints vertices at even angles, cycling through the radii. For example, 4 points
   * with radii {2,1} give about (2,0), (0,1), (-2,0) and (0,-1).
   */
  private static double[] calcBurst(int numPoints, double radii[]) {
    double[] pts = new double[numPoints*2];
    double incr = (Math.PI*2) / numPoints;
    double ang = 0.0;
    //
    int radCount = radii.length;
    for (int j=0; j < numPoints; j++) {
      ang = incr * j;
      pts[j*2] = Math.cos(ang) * radii[j%radCount];
      pts[j*2+1] = Math.sin(ang) * radii[j%radCount];
    }//end for
    return pts;
  }

}
