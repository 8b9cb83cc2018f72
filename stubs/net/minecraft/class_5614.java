// Stand-in for the host type net.minecraft.class_5614: only the members the mod uses.
package net.minecraft;

public interface class_5614<T extends class_2586> {
    class_827<T> create(class_5614.class_5615 ctx);
  public static class class_5615 {
    }
}
