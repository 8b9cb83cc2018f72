// Stand-in for the host type net.minecraft.class_5904: only the members the mod uses.
package net.minecraft;

public class class_5904 implements class_2596<class_2602> {
    public class_5904(class_2561 title) { }
}
