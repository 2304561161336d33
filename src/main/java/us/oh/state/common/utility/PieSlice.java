/*
 * Holds one pie chart entry: a label, a value, packed RGB line and fill colors, and an explode
 * distance, where only value and distance change after construction.
 */
package us.oh.state.common.utility;

public class PieSlice {

    private String name;
    /**
     * PdfPieChart draws this as its share of all values, so 25 of 100 makes a quarter turn.
     */
    private double value;
    private int lineColor;
    private int fillColor;
    /**
     * Inches the slice moves out along its middle angle; zero keeps it centered.
     */
    private double explodeDistance;

    public PieSlice(String name, double value, int lineColor, int fillColor) {
        this.name = name;
        this.value = value;
        this.lineColor = lineColor;
        this.fillColor = fillColor;
        this.explodeDistance = 0;
    }

    public PieSlice(String name, double value, int fillColor) {
        // The outline uses the fill color.
        this(name, value, fillColor, fillColor);
    }

    public String getName() {
        return name;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public int getLineColor() {
        return lineColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setExplodeDistance(double distance) {
        this.explodeDistance = distance;
    }

    public double getExplodeDistance() {
        return explodeDistance;
    }
}
