// Stand-in for the host type net.minecraft.class_2350: only the members the mod uses.
package net.minecraft;

import java.util.*;

public enum class_2350 implements class_3542 {
    field_11033, field_11036, field_11043, field_11035, field_11039, field_11034;
    public class_2350 method_10153() { return null; }
    public class_2350.class_2351 method_10166() { return null; }
    public int method_10148() { return 0; }
    public int method_10164() { return 0; }
    public int method_10165() { return 0; }
    public float method_10144() { return 0f; }
    public String method_15434() { return null; }
  public static enum class_2351 {
        field_11048, field_11051;
        public boolean method_10179() { return false; }
    }
  public static enum class_2353 implements Iterable<class_2350> {
        field_11062;
        public Iterator<class_2350> iterator() { return null; }
    }
}
