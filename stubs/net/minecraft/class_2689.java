// Stand-in for net.minecraft.class_2689 (StateManager): the properties of an owner and its interned states.
package net.minecraft;

import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

/**
 * States are made lazily, one per distinct list of values, and kept, so each combination has exactly
 * one state object.
 */
public class class_2689<O, S extends class_2688<O, S>> {
    /** Makes a state object; called once per combination of values. */
    public interface Factory<O, S extends class_2688<O, S>> {
        S create(O owner, class_2689<O, S> manager, List<Comparable<?>> values);
    }

    private final O owner;
    private final List<class_2769<?>> properties;
    private final Factory<O, S> factory;
    private final Map<List<Comparable<?>>, S> states = new ConcurrentHashMap<>();
    private final S defaultState;

    private class_2689(O owner, List<class_2769<?>> properties, Factory<O, S> factory) {
        this.owner = owner;
        this.properties = List.copyOf(properties);
        this.factory = factory;
        List<Comparable<?>> first = new ArrayList<>();
        for (class_2769<?> property : this.properties) first.add(property.values().get(0));
        this.defaultState = stateFor(first);
    }

    /** getDefaultState: the state with each property's first value. */
    public S method_11664() { return defaultState; }

    public O owner() { return owner; }

    /** The properties, in the order they were added. */
    public List<class_2769<?>> properties() { return properties; }

    /** The property with this name, or null. */
    public class_2769<?> property(String name) {
        for (class_2769<?> property : properties) {
            if (property.name().equals(name)) return property;
        }
        return null;
    }

    /** The one state with these values (in property order). */
    public S stateFor(List<Comparable<?>> values) {
        if (values.size() != properties.size()) {
            throw new IllegalArgumentException("Expected " + properties.size() + " values, got " + values.size());
        }
        return states.computeIfAbsent(List.copyOf(values), key -> factory.create(owner, this, key));
    }

    /** Stand-in for StateManager.Builder: collects the owner's properties. */
    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /** add */
        public class_2689.class_2690<O, S> method_11667(class_2769<?>... added) {
            for (class_2769<?> property : added) {
                for (class_2769<?> existing : properties) {
                    if (existing.name().equals(property.name())) {
                        throw new IllegalArgumentException(owner + " has the property " + property.name() + " twice");
                    }
                }
                properties.add(property);
            }
            return this;
        }

        /** The finished state manager. */
        public class_2689<O, S> build(Factory<O, S> factory) {
            return new class_2689<>(owner, properties, factory);
        }
    }
}
