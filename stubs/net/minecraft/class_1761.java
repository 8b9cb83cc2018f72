// Stand-in for the host type net.minecraft.class_1761: only the members the mod uses.
package net.minecraft;

import java.util.function.*;

public class class_1761 {
  public static interface class_7704 {
        default void method_45421(class_1935 item) {}
    }
  public static class class_7913 {
        public class_1761.class_7913 method_47320(Supplier<class_1799> iconSupplier) { return null; }
        public class_1761.class_7913 method_47321(class_2561 displayName) { return null; }
        public class_1761 method_47324() { return null; }
    }
}
