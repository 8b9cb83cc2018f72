// Stand-in for net.minecraft.class_1838 (ItemUsageContext): a player's hand and held stack, used on a block face.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    private final class_1799 stack;
    protected final class_3965 hit;

    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this.world = player.method_37908();
        this.player = player;
        this.hand = hand;
        this.stack = player.method_5998(hand);
        this.hit = hit;
    }

    /** getBlockPos: the block used. */
    public class_2338 method_8037() { return hit.method_17777(); }

    /** getHorizontalPlayerFacing */
    public class_2350 method_8042() { return class_2350.fromYaw(player.method_36454()); }

    public class_1937 method_8045() { return world; }

    public class_1657 method_8036() { return player; }

    /** getSide: the face used. */
    public class_2350 method_8038() { return hit.side(); }

    public class_1799 method_8041() { return stack; }

    public class_1268 method_20287() { return hand; }
}
