// Stand-in for the host type net.minecraft.class_4185: only the members the mod uses.
package net.minecraft;

public class class_4185 extends class_4264 {
    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) { return null; }
  public static interface class_4241 {
        void onPress(class_4185 button);
    }
  public static class class_7840 {
        public class_4185.class_7840 method_46434(int x, int y, int width, int height) { return null; }
        public class_4185 method_46431() { return null; }
    }
}
