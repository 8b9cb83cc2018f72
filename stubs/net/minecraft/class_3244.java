// Stand-in for net.minecraft.class_3244 (ServerPlayNetworkHandler): packets to one player; titles are printed.
package net.minecraft;

public class class_3244 {
    private final class_3222 player;

    public class_3244(class_3222 player) { this.player = player; }

    public void method_14364(class_2596<?> packet) {
        if (packet instanceof class_5904 title) player.show("title", title.text());
        else if (packet instanceof class_5903 subtitle) player.show("subtitle", subtitle.text());
    }
}
