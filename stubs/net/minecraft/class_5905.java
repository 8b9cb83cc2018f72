// Stand-in for the host type net.minecraft.class_5905: only the members the mod uses.
package net.minecraft;

public class class_5905 implements class_2596<class_2602> {
    public class_5905(int fadeInTicks, int stayTicks, int fadeOutTicks) { }
}
