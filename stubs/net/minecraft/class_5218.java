// Stand-in for the host type net.minecraft.class_5218: only the members the mod uses.
package net.minecraft;

public class class_5218 {
    public static final class_5218 field_24188 = null;
}
