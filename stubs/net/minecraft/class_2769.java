// Stand-in for net.minecraft.class_2769 (Property): a named block-state property with an ordered list of values.
package net.minecraft;

import java.util.*;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        if (values.isEmpty()) throw new IllegalArgumentException("Property " + name + " has no values");
        this.name = name;
        this.type = type;
        this.values = List.copyOf(values);
    }

    /** The property's name, e.g. "facing". */
    public String name() { return name; }

    public Class<T> type() { return type; }

    /** Every allowed value, in order; the first is a new block's default. */
    public List<T> values() { return values; }

    /** The value's name as written in a state, e.g. "north", "true", "3". */
    public String valueName(T value) { return String.valueOf(value); }

    /** The value with this name, if allowed. */
    public Optional<T> parse(String text) {
        for (T value : values) {
            if (valueName(value).equals(text)) return Optional.of(value);
        }
        return Optional.empty();
    }

    /** Properties are equal when name, type and values match. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof class_2769<?> other)) return false;
        return name.equals(other.name) && type.equals(other.type) && values.equals(other.values);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type, values);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}";
    }
}
