// Stand-in for the host type net.minecraft.class_239: only the members the mod uses.
package net.minecraft;

public abstract class class_239 {
    public class_239.class_240 method_17783() { return null; }
  public static enum class_240 {
        field_1332;
    }
}
