// Stand-in for the host type net.minecraft.class_2583: only the members the mod uses.
package net.minecraft;

public class class_2583 {
    public class_2583 method_27704(class_2960 font) { return null; }
}
