// Stand-in for net.minecraft.class_2622 (BlockEntityUpdateS2CPacket): a block entity's data for the client.
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
    private final class_2338 pos;
    private final class_2487 nbt;

    private class_2622(class_2338 pos, class_2487 nbt) {
        this.pos = pos;
        this.nbt = nbt;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        // The block entity's type is not kept, unlike the game's packet.
        return new class_2622(blockEntity.method_11016(), blockEntity.method_16887());
    }

    public class_2338 pos() { return pos; }

    public class_2487 nbt() { return nbt; }
}
