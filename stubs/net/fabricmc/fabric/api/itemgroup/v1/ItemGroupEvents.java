// Stand-in for the host type net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents: only the members the mod uses.
package net.fabricmc.fabric.api.itemgroup.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_1761;
import net.minecraft.class_5321;

public final class ItemGroupEvents {
    public static Event<ItemGroupEvents.ModifyEntries> modifyEntriesEvent(class_5321<class_1761> registryKey) { return null; }
  public static interface ModifyEntries {
        void modifyEntries(FabricItemGroupEntries entries);
    }
}
