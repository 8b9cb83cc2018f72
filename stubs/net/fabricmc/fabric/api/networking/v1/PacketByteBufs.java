// Stand-in for the host type net.fabricmc.fabric.api.networking.v1.PacketByteBufs: only the members the mod uses.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;

public final class PacketByteBufs {
    public static class_2540 create() { return null; }
    public static class_2540 empty() { return null; }
}
