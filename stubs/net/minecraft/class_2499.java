// Stand-in for net.minecraft.class_2499 (NbtList): a list of NBT elements, all of one type.
package net.minecraft;

import java.util.*;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public class_2499() { }

    public class_2520 get(int index) { return elements.get(index); }

    public int size() { return elements.size(); }

    /** Adds element; an element of another type than those already held throws UnsupportedOperationException. */
    public boolean add(class_2520 element) {
        checkType(element);
        return elements.add(element);
    }

    @Override
    public void add(int index, class_2520 element) {
        checkType(element);
        elements.add(index, element);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        if (elements.size() > 1) checkType(element);
        return elements.set(index, Objects.requireNonNull(element));
    }

    @Override
    public class_2520 remove(int index) { return elements.remove(index); }

    private void checkType(class_2520 element) {
        Objects.requireNonNull(element);
        if (!elements.isEmpty() && element.getType() != elements.get(0).getType()) {
            throw new UnsupportedOperationException("Trying to add tag of type " + element.getType()
                    + " to list of " + elements.get(0).getType());
        }
    }

    /** The type id of the elements (0 when empty). */
    public byte getElementType() { return elements.isEmpty() ? 0 : elements.get(0).getType(); }

    /** The compound at index, or an empty compound when it is not one. */
    public class_2487 getCompound(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    /** The string at index, or "" when it is not one. */
    public String getString(int index) {
        return index >= 0 && index < elements.size() && elements.get(index) instanceof class_2520.Scalar s
                && s.getType() == STRING_TYPE ? s.string() : "";
    }

    @Override
    public byte getType() { return LIST_TYPE; }

    @Override
    public class_2499 copy() {
        class_2499 copy = new class_2499();
        for (class_2520 element : elements) copy.elements.add(element.copy());
        return copy;
    }

    /** SNBT form: [a,b,c]. */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < elements.size(); i++) {
            if (i > 0) out.append(',');
            out.append(elements.get(i));
        }
        return out.append(']').toString();
    }
}
