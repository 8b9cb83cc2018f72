// Stand-in for net.minecraft.class_1747 (BlockItem): an item that places a block. Placement itself is
// the world's job (the game's); this only links the item and its block.
package net.minecraft;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
    /** The first BlockItem made for each block. */
    private static final Map<class_2248, class_1792> BY_BLOCK = Collections.synchronizedMap(new IdentityHashMap<>());

    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
        BY_BLOCK.putIfAbsent(block, this);
    }

    /** getBlock */
    public class_2248 method_7711() { return block; }

    /** The BlockItem made for block, or AIR when there is none. */
    public static class_1792 itemOf(class_2248 block) { return BY_BLOCK.getOrDefault(block, AIR); }

    /** The block's key, "block.<namespace>.<path>" from the BLOCK registry id. */
    @Override
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41175.getId(block);
        return id == null ? super.getTranslationKey() : "block." + id.getNamespace() + "." + id.getPath();
    }
}
