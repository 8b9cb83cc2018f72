// Stand-in for net.minecraft.class_26 (PersistentStateManager): persistent states kept in memory for the run.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Supplier;

public class class_26 {
    private final Map<String, class_18> states = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) {
        return (T) states.computeIfAbsent(id, key -> supplier.get());
    }
}
