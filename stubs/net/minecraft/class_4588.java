// Stand-in for the host type net.minecraft.class_4588: only the members the mod uses.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix3f;

public interface class_4588 {
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return null; }
    class_4588 method_1336(int red, int green, int blue, int alpha);
    default class_4588 method_22915(float red, float green, float blue, float alpha) { return null; }
    class_4588 method_22913(float u, float v);
    default class_4588 method_22922(int uv) { return null; }
    default class_4588 method_22916(int uv) { return null; }
    default class_4588 method_23763(Matrix3f matrix, float x, float y, float z) { return null; }
    void method_1344();
}
