// Stand-in for net.minecraft.class_5904 (TitleS2CPacket): a title for the player's screen.
package net.minecraft;

public class class_5904 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5904(class_2561 title) { this.text = title; }

    public class_2561 text() { return text; }
}
