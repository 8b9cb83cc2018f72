// Stand-in for net.minecraft.class_6880 (RegistryEntry): a holder of a registry value.
package net.minecraft;

public interface class_6880<T> {
    /** value */
    T comp_349();

    /** RegistryEntry.Reference: a holder of a fixed value. */
    public static class class_6883<T> implements class_6880<T> {
        private final T value;

        public class_6883(T value) { this.value = value; }

        public T comp_349() { return value; }
    }
}
