// Stand-in for the host type net.minecraft.class_26: only the members the mod uses.
package net.minecraft;

import java.util.function.*;

public class class_26 {
    public <T extends class_18> T method_17924(Function<class_2487, T> readFunction, Supplier<T> supplier, String id) { return null; }
}
