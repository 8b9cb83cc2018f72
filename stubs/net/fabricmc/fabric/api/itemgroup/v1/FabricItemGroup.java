// Stand-in for the host type net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup: only the members the mod uses.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public final class FabricItemGroup {
    public static class_1761.class_7913 builder() { return null; }
}
