// Stand-in for net.minecraft.class_2756 (DoubleBlockHalf): upper or lower half of a two-block block.
package net.minecraft;

public enum class_2756 implements class_3542 {
    /** upper */
    field_12609("upper"),
    /** lower */
    field_12607("lower");

    private final String name;

    class_2756(String name) {
        this.name = name;
    }

    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }
}
