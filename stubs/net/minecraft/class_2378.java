// Stand-in for net.minecraft.class_2378 (Registry): values by id and ids by value.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public interface class_2378<T> {
    /** register: adds entry under id and returns entry. */
    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        registry.add(id, entry);
        return entry;
    }

    /** The value registered under id, or null. */
    T get(class_2960 id);

    /** The id the value was registered under, or null. */
    class_2960 getId(T value);

    /** Every registered id, in registration order. */
    Set<class_2960> ids();

    /**
     * Registers value under id. Registering the same value under the same id again does nothing;
     * another value under a taken id, or a value under a second id, throws IllegalStateException.
     */
    void add(class_2960 id, T value);

    /** The one registry implementation: two linked maps, id to value and value to id. */
    public static class Simple<T> implements class_7922<T> {
        private final Map<class_2960, T> byId = new LinkedHashMap<>();
        private final Map<T, class_2960> byValue = new LinkedHashMap<>();

        @Override
        public synchronized T get(class_2960 id) { return byId.get(id); }

        @Override
        public synchronized class_2960 getId(T value) { return byValue.get(value); }

        @Override
        public synchronized Set<class_2960> ids() {
            return Collections.unmodifiableSet(new java.util.LinkedHashSet<>(byId.keySet()));
        }

        @Override
        public synchronized void add(class_2960 id, T value) {
            if (id == null || value == null) throw new NullPointerException("registry id and value must not be null");
            T old = byId.get(id);
            if (old == value) return;
            if (old != null) throw new IllegalStateException("Id already registered: " + id);
            if (byValue.containsKey(value)) {
                throw new IllegalStateException("Value already registered as " + byValue.get(value) + ": " + id);
            }
            byId.put(id, value);
            byValue.put(value, id);
        }
    }
}
