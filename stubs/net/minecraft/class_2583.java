// Stand-in for net.minecraft.class_2583 (Style): an immutable colour / bold / font triple kept as data.
package net.minecraft;

import java.util.Objects;

public class class_2583 {
    /** The style with nothing set. */
    public static final class_2583 EMPTY = new class_2583(null, false, null);

    private final Integer color;
    private final boolean bold;
    private final class_2960 font;

    private class_2583(Integer color, boolean bold, class_2960 font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    /** withFont */
    public class_2583 method_27704(class_2960 font) { return new class_2583(color, bold, font); }

    /** This style with a colour (RGB) set, or with bold set for the BOLD modifier. */
    public class_2583 withFormatting(class_124 formatting) {
        if (formatting.isColor()) return new class_2583(formatting.getColorValue(), bold, font);
        if (formatting == class_124.field_1067) return new class_2583(color, true, font);
        return this;
    }

    /** The RGB colour, or null when none is set. */
    public Integer getColor() { return color; }

    public boolean isBold() { return bold; }

    /** The font id, or null for the default font. */
    public class_2960 getFont() { return font; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && Objects.equals(color, s.color) && bold == s.bold && Objects.equals(font, s.font);
    }

    @Override
    public int hashCode() { return Objects.hash(color, bold, font); }

    @Override
    public String toString() {
        return "Style{color=" + (color == null ? "none" : String.format("#%06X", color)) + ", bold=" + bold + ", font=" + font + "}";
    }
}
