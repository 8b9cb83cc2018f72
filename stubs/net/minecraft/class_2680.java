// Stand-in for the host type net.minecraft.class_2680: only the members the mod uses.
package net.minecraft;

public class class_2680 extends class_4970.class_4971 {
}
