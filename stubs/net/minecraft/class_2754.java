// Stand-in for net.minecraft.class_2754 (EnumProperty): values are enum constants, named by method_15434.
package net.minecraft;

import java.util.*;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    protected class_2754(String name, Class<T> type, Collection<T> values) {
        super(name, type, new ArrayList<>(values));
        Set<String> names = new HashSet<>();
        for (T value : values) {
            if (!names.add(value.method_15434())) {
                throw new IllegalArgumentException("Property " + name + " has two values named " + value.method_15434());
            }
        }
    }

    /** of: every constant of the enum, in declaration order. */
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, type, Arrays.asList(type.getEnumConstants()));
    }

    /** of: only the given constants. */
    public static <T extends Enum<T> & class_3542> class_2754<T> of(String name, Class<T> type, Collection<T> values) {
        return new class_2754<>(name, type, values);
    }

    @Override
    public String valueName(T value) {
        return value.method_15434();
    }
}
