/*
 * Contract for chart items that render onto a ChartGraphics and draw a sample within a given box.
 */
package us.oh.state.common.utility;

public interface Renderable {

    public void render(ChartGraphics cg);

    public void sample(ChartGraphics cg, double x, double y, double width, double height);

    public boolean isBehindGrid();
}
