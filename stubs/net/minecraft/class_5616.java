// Stand-in for net.minecraft.class_5616 (BlockEntityRendererFactories): renderer factories by block entity type.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5616 {
    private static final Map<class_2591<?>, class_5614<?>> FACTORIES = new LinkedHashMap<>();

    /** Register. */
    public static <T extends class_2586> void method_32144(class_2591<? extends T> type, class_5614<T> factory) {
        FACTORIES.put(type, factory);
    }

    /** Internal: every registered factory, in order of registration. */
    public static Map<class_2591<?>, class_5614<?>> factories() { return FACTORIES; }
}
