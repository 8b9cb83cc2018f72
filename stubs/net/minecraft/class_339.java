// Stand-in for the host type net.minecraft.class_339: only the members the mod uses.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    public boolean field_22763;
    public void method_25355(class_2561 message) {}
    public void method_46421(int x) {}
}
