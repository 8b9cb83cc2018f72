// Stand-in for the host type net.minecraft.class_357: only the members the mod uses.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;
    public class_357(int x, int y, int width, int height, class_2561 text, double value) { }
    protected abstract void method_25346();
    protected abstract void method_25344();
}
