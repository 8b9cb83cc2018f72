// Stand-in for net.minecraft.class_332 (DrawContext): records the text drawn, in order; draws nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final List<String> drawn = new ArrayList<>();

    /** Fill: nothing visible. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {}

    /** DrawCenteredTextWithShadow. */
    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        record(text);
    }

    /** DrawCenteredTextWithShadow(Text). */
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        record(text == null ? null : text.getString());
    }

    /** DrawTextWithShadow: returns the x where the text ends. */
    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return x + record(text);
    }

    /** DrawTextWithShadow(Text): returns the x where the text ends. */
    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return x + record(text == null ? null : text.getString());
    }

    /** DrawText: returns the x where the text ends. */
    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return x + record(text);
    }

    /** Internal: every text drawn so far, in order. */
    public List<String> drawn() { return drawn; }

    private int record(String text) {
        String value = text == null ? "" : text;
        drawn.add(value);
        return class_327.width(value);
    }
}
