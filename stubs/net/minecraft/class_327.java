// Stand-in for the host type net.minecraft.class_327: only the members the mod uses.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    public int method_27525(class_5348 text) { return 0; }
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_327.class_6415 layerType, int backgroundColor, int light) { return 0; }
  public static enum class_6415 {
        field_33995;
    }
}
