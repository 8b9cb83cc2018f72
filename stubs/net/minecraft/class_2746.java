// Stand-in for net.minecraft.class_2746 (BooleanProperty): values false, true.
package net.minecraft;

import java.util.*;

public class class_2746 extends class_2769<Boolean> {
    protected class_2746(String name) {
        super(name, Boolean.class, List.of(false, true));
    }

    /** of */
    public static class_2746 method_11825(String name) {
        return new class_2746(name);
    }
}
