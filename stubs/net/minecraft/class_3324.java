// Stand-in for the host type net.minecraft.class_3324: only the members the mod uses.
package net.minecraft;

import java.util.*;

public class class_3324 {
    public List<class_3222> method_14571() { return null; }
    public class_3222 method_14602(UUID uuid) { return null; }
    public class_3222 byName(String name) { return null; }
}
