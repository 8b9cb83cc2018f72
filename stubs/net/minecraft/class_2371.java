// Stand-in for the host type net.minecraft.class_2371: only the members the mod uses.
package net.minecraft;

import java.util.*;

public class class_2371<E> extends AbstractList<E> {
    public E get(int index) { return null; }
    public E set(int index, E element) { return null; }
    public int size() { return 0; }
}
