// Stand-in for the host type net.minecraft.class_3227: only the members the mod uses.
package net.minecraft;

public class class_3227 {
    public void method_15513(class_2338 pos) {}
}
