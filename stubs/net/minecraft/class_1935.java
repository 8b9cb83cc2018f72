// Stand-in for net.minecraft.class_1935 (ItemConvertible): an item, or a block that has an item.
package net.minecraft;

public interface class_1935 {
    /** The item: an item is its own; a block gives the BlockItem made for it, or AIR when it has none. */
    default class_1792 asItem() {
        if (this instanceof class_1792 item) return item;
        if (this instanceof class_2248 block) return class_1747.itemOf(block);
        return class_1792.AIR;
    }
}
