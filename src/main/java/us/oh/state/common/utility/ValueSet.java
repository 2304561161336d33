/*
 * Holds a named series of doubles with line style for a chart, which subclasses draw through
 * render and sample. Values are read by index or through a shared cursor, and after setRange then
 * setScale each read is shifted and multiplied by the scale.
 */
package us.oh.state.common.utility;

public abstract class ValueSet implements Renderable {
    private String name;
    private double lineThickness;
    private int lineColor;
    
    private double []values;
    
    public ValueSet(String name, double lineThickness, int lineColor, double []values) {
        this.name = name;
        this.lineThickness = lineThickness;
        this.lineColor = lineColor;
        this.values = values;
    }

    public String getName() {
        return name;
    }
     
    /**
     * Cursor shared by getFirstValue and getNextValue, and reset to zero by getValueCount.
     */
    private int currentIndex = 0;
    public double getFirstValue() {
        currentIndex = 0;
        return getNextValue();
    }
    
    public double getNextValue() {
        // Post-increments, so reading past the last value throws ArrayIndexOutOfBoundsException.
        return getValue(currentIndex++);
    }

    public int getValueCount() {
        currentIndex = 0;
        return values.length;
    }
    
    public double getLineThickness() {
        return lineThickness;
    }
    
    public int getLineColor() {
        return lineColor;
    }
    
    private boolean isScaleSet = false;
    private double scale = 1.0;
    private double minValue;
    private double maxValue;
    
    public double getValue(int index) {
        if (isScaleSet) {
            // With baseValue 20 and scale 2, a stored 30 yields (30 - 20) * 2 = 20.
            return (values[index] - this.baseValue) * scale;
        }
        
        return values[index];
    }
    
    public void setScale(double destSize) {
        isScaleSet = true;
        // Uses the min and max from setRange, so call that first; min 10, max 60 and destSize 100
        // give scale 2.
        scale = destSize / (maxValue - minValue);
    }
    
    private double baseValue = 0;
    
    public void setRange(double minValue, double maxValue, double baseValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.baseValue = baseValue;
    }
    
    public double getBaseValue() {
        if (isScaleSet) {
            // With min 10, base 20 and scale 2 this returns 20.
            return (this.baseValue - this.minValue) * scale;
        }
        
        return this.baseValue;        
    }
    
    abstract public void render(ChartGraphics graphics);
    abstract public void sample(ChartGraphics graphics, double x, double y, double width, double height);
    
    public boolean isBehindGrid() {
        return false;
    }
}
