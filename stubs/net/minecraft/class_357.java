// Stand-in for net.minecraft.class_357 (SliderWidget): a widget holding a value from 0 to 1.
package net.minecraft;

public abstract class class_357 extends class_339 {
    /** Value, 0..1. */
    protected double field_22753;

    public class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /** UpdateMessage. */
    protected abstract void method_25346();

    /** ApplyValue. */
    protected abstract void method_25344();

    /** Internal: moves the slider as a drag would: clamps, stores, applies, updates the message. */
    public void setValue(double value) {
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        method_25344();
        method_25346();
    }

    /** Internal: the value, 0..1. */
    public double getValue() { return field_22753; }
}
