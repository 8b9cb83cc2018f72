// Stand-in for net.minecraft.class_2371 (DefaultedList): a fixed-size list whose free slots hold a default value.
package net.minecraft;

import java.util.*;

public class class_2371<E> extends AbstractList<E> {
    private final List<E> elements;
    private final E defaultValue;

    private class_2371(int size, E defaultValue) {
        this.defaultValue = Objects.requireNonNull(defaultValue);
        this.elements = new ArrayList<>(Collections.nCopies(size, defaultValue));
    }

    /** A list of size slots, each holding defaultValue. */
    public static <E> class_2371<E> ofSize(int size, E defaultValue) { return new class_2371<>(size, defaultValue); }

    public E get(int index) { return elements.get(index); }

    /** Sets a slot; null is refused. */
    public E set(int index, E element) { return elements.set(index, Objects.requireNonNull(element)); }

    public int size() { return elements.size(); }

    /** Puts the default value back in every slot. */
    @Override
    public void clear() { Collections.fill(elements, defaultValue); }

    public E getDefault() { return defaultValue; }
}
