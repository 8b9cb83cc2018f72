// Stand-in for net.minecraft.class_5905 (TitleFadeS2CPacket): title timings, not shown by the stand-in.
package net.minecraft;

public class class_5905 implements class_2596<class_2602> {
    public class_5905(int fadeInTicks, int stayTicks, int fadeOutTicks) { }
}
