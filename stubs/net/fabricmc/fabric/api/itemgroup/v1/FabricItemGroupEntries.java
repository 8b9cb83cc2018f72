// Stand-in for the host type net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries: only the members the mod uses.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.minecraft.class_1761;

public class FabricItemGroupEntries implements class_1761.class_7704 {
}
