// Stand-in for net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup: where item group builders come from.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() { }

    /** A new item group builder. */
    public static class_1761.class_7913 builder() { return new class_1761.class_7913(); }
}
