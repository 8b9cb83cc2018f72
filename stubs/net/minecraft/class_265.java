// Stand-in for the host type net.minecraft.class_265: only the members the mod uses.
package net.minecraft;

import java.util.*;

public abstract class class_265 {
    public List<class_238> method_1090() { return null; }
    public class_238 method_1107() { return null; }
    public boolean method_1110() { return false; }
}
