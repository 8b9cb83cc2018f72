// Stand-in for the host type net.minecraft.class_1656: only the members the mod uses.
package net.minecraft;

public class class_1656 {
    public void method_7248(float flySpeed) {}
}
