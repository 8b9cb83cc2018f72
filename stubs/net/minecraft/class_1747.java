// Stand-in for net.minecraft.class_1747 (BlockItem): an item that places its block where it is used, through the
// block's placement state and placed hook.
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

    /** useOnBlock: places the block; FAIL when the block gives no placement state. */
    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1750 placement = new class_1750(context);
        class_2680 state = block.method_9605(placement);
        if (state == null) return class_1269.field_5814;
        class_2338 pos = placement.method_8037();
        class_1937 world = context.method_8045();
        world.method_8652(pos, state, 11);
        block.method_9567(world, pos, world.method_8320(pos), context.method_8036(), context.method_8041());
        if (!context.method_8036().method_7337()) context.method_8041().decrement(1);
        return class_1269.method_29236(world.field_9236);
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
