// Stand-in for the host type net.minecraft.class_6089: only the members the mod uses.
package net.minecraft;

public class class_6089 extends class_2248 {
    public static final class_2758 field_31187 = null;
    public class_6089(class_4970.class_2251 settings) { super(settings); }
}
