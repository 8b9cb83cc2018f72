// Stand-in for net.minecraft.class_1723 (PlayerScreenHandler): the inventory screen handler.
package net.minecraft;

public class class_1723 extends class_1703 {
    public static final class_2960 field_21668 = new class_2960("minecraft", "textures/atlas/blocks.png");
}
