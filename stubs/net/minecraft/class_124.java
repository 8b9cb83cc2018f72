// Stand-in for net.minecraft.class_124 (Formatting): the colours and modifiers the mod uses.
package net.minecraft;

public enum class_124 {
    /** RED */
    field_1061('c', 0xFF5555),
    /** BOLD (a modifier, not a colour) */
    field_1067('l', null),
    /** YELLOW */
    field_1054('e', 0xFFFF55);

    private final char code;
    private final Integer colorValue;

    class_124(char code, Integer colorValue) {
        this.code = code;
        this.colorValue = colorValue;
    }

    /** The formatting code letter, e.g. 'c' for red. */
    public char getCode() { return code; }

    /** True for a colour, false for a modifier such as bold. */
    public boolean isColor() { return colorValue != null; }

    /** The RGB colour, or null for a modifier. */
    public Integer getColorValue() { return colorValue; }

    /** The section-sign code, e.g. "§c". */
    @Override
    public String toString() { return "\u00a7" + code; }
}
