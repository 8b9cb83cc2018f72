// Stand-in for the host type net.minecraft.class_6880: only the members the mod uses.
package net.minecraft;

public interface class_6880<T> {
    T comp_349();
  public static class class_6883<T> implements class_6880<T> {
        public T comp_349() { return null; }
    }
}
