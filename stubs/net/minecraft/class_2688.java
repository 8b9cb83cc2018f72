// Stand-in for net.minecraft.class_2688 (State): one combination of property values of an owner (e.g. a block).
package net.minecraft;

import java.util.*;

/**
 * States are interned by their state manager, so two states with the same owner and values are the
 * same object and {@code ==} compares them.
 */
public class class_2688<O, S> {
    protected final O owner;
    private final class_2689<O, ?> manager;
    private final List<Comparable<?>> values;

    /** Made only by the state manager; {@code values} follow the manager's property order. */
    protected class_2688(O owner, class_2689<O, ?> manager, List<Comparable<?>> values) {
        this.owner = owner;
        this.manager = manager;
        this.values = values;
    }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        return property.type().cast(values.get(indexOf(property)));
    }

    /** with: the state with this property set to value. */
    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        int index = indexOf(property);
        if (value == null || !property.values().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " to " + value
                    + " on " + owner + ", it is not an allowed value");
        }
        if (values.get(index).equals(value)) return self();
        List<Comparable<?>> changed = new ArrayList<>(values);
        changed.set(index, value);
        return stateFor(changed);
    }

    /** cycle: the state with the property's next value (wrapping to the first). */
    public <T extends Comparable<T>> S method_28493(class_2769<T> property) {
        List<T> allowed = property.values();
        T current = method_11654(property);
        return method_11657(property, allowed.get((allowed.indexOf(current) + 1) % allowed.size()));
    }

    /** contains: whether this state has the property. */
    public boolean method_28498(class_2769<?> property) {
        return manager.properties().contains(property);
    }

    /** The properties and their values, in the manager's order. */
    public Map<class_2769<?>, Comparable<?>> getEntries() {
        Map<class_2769<?>, Comparable<?>> entries = new LinkedHashMap<>();
        List<class_2769<?>> properties = manager.properties();
        for (int i = 0; i < properties.size(); i++) entries.put(properties.get(i), values.get(i));
        return entries;
    }

    /** "facing=north,open=false" (empty when the owner has no properties). */
    public String valuesString() {
        StringJoiner joiner = new StringJoiner(",");
        List<class_2769<?>> properties = manager.properties();
        for (int i = 0; i < properties.size(); i++) {
            joiner.add(properties.get(i).name() + "=" + nameOf(properties.get(i), values.get(i)));
        }
        return joiner.toString();
    }

    @Override
    public String toString() {
        return manager.properties().isEmpty() ? String.valueOf(owner) : owner + "[" + valuesString() + "]";
    }

    private int indexOf(class_2769<?> property) {
        int index = manager.properties().indexOf(property);
        if (index < 0) {
            throw new IllegalArgumentException("Cannot use property " + property + " as it does not exist in " + owner);
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    private S self() {
        return (S) this;
    }

    @SuppressWarnings("unchecked")
    private S stateFor(List<Comparable<?>> newValues) {
        return (S) manager.stateFor(newValues);
    }

    private static <T extends Comparable<T>> String nameOf(class_2769<T> property, Comparable<?> value) {
        return property.valueName(property.type().cast(value));
    }
}
