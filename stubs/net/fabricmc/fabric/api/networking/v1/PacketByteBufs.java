// Stand-in for net.fabricmc.fabric.api.networking.v1.PacketByteBufs: makes packet buffers.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_2540;

public final class PacketByteBufs {
    private PacketByteBufs() { }

    /** A new, empty buffer to write into. */
    public static class_2540 create() { return new class_2540(); }

    /** A buffer with nothing in it (a fresh one each call, so a writer cannot spoil a shared one). */
    public static class_2540 empty() { return new class_2540(); }
}
