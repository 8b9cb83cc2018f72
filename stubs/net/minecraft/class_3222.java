// Stand-in for the host type net.minecraft.class_3222: only the members the mod uses.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;
    public final class_3225 field_13974 = null;
    public final MinecraftServer field_13995 = null;
    public class_3218 method_51469() { return null; }
    public boolean method_14239() { return false; }
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {}
}
