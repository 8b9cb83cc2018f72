// Stand-in for net.minecraft.class_5903 (SubtitleS2CPacket): a subtitle for the player's screen.
package net.minecraft;

public class class_5903 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5903(class_2561 subtitle) { this.text = subtitle; }

    public class_2561 text() { return text; }
}
