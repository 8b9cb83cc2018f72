// Stand-in for net.minecraft.class_5321 (RegistryKey): the id of a registry plus the id of a value in it.
package net.minecraft;

import java.util.Objects;

public class class_5321<T> {
    /** The id of the root registry, the registry that registry keys themselves live in. */
    private static final class_2960 ROOT = new class_2960("minecraft", "root");

    private final class_2960 registry;
    private final class_2960 value;

    private class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
        return new class_5321<>(registry.method_29177(), value);
    }

    /** The key naming a registry (for example minecraft:dimension). */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 registryId) {
        return new class_5321<>(ROOT, registryId);
    }

    /** getValue: the value's id. */
    public class_2960 method_29177() { return value; }

    /** The id of the registry the value belongs to. */
    public class_2960 getRegistry() { return registry; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> other && registry.equals(other.registry) && value.equals(other.value);
    }

    @Override
    public int hashCode() { return Objects.hash(registry, value); }

    @Override
    public String toString() { return "RegistryKey[" + registry + " / " + value + "]"; }
}
