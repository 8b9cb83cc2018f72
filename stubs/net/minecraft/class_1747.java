// Stand-in for the host type net.minecraft.class_1747: only the members the mod uses.
package net.minecraft;

public class class_1747 extends class_1792 {
    public class_1747(class_2248 block, class_1792.class_1793 settings) { super(settings); }
}
