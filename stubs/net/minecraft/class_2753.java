// Stand-in for net.minecraft.class_2753 (DirectionProperty): an enum property over directions.
package net.minecraft;

import java.util.*;

public class class_2753 extends class_2754<class_2350> {
    protected class_2753(String name, Collection<class_2350> values) {
        super(name, class_2350.class, values);
    }

    /** A direction property over these directions. */
    public static class_2753 of(String name, class_2350... values) {
        return new class_2753(name, Arrays.asList(values));
    }
}
