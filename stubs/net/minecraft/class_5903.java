// Stand-in for the host type net.minecraft.class_5903: only the members the mod uses.
package net.minecraft;

public class class_5903 implements class_2596<class_2602> {
    public class_5903(class_2561 subtitle) { }
}
