package us.oh.state.common.utility;

/**
 * The drawing calls a Renderable makes on a chart: colours, lines, fills, and the frame it draws in.
 * PdfChart implements it.
 */
public interface ChartGraphics {

    public void setLineColor(int color);

    public void setLineWidth(double value);

    public void setFillColor(int color);

    public void moveTo(double x, double y);

    public void drawTo(double x, double y);

    /** fills the path drawn since the last moveTo */
    public void fillPoly();

    public void fillRect(double x1, double y1, double x2, double y2);

    public double getWidth();

    public double getHeight();

    public double getXLocation();

    public double getYLocation();

    public double getRightSide();

    /** tops of the bars drawn so far, for stacking; null before the first bar set */
    public double[] getBarStack();

    public void setBarStack(double[] newBarStack);
}
