// Stand-in for net.minecraft.class_4588 (VertexConsumer): takes vertices and keeps nothing.
package net.minecraft;

import org.joml.Matrix4f;
import org.joml.Matrix3f;

public interface class_4588 {
    /** Internal: a vertex consumer that drops everything. */
    class_4588 NONE = new class_4588() {
        @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
        @Override public class_4588 method_22913(float u, float v) { return this; }
        @Override public void method_1344() {}
    };

    /** Vertex. */
    default class_4588 method_22918(Matrix4f matrix, float x, float y, float z) { return this; }
    /** Color(int...). */
    class_4588 method_1336(int red, int green, int blue, int alpha);
    /** Color(float...). */
    default class_4588 method_22915(float red, float green, float blue, float alpha) { return this; }
    /** Texture. */
    class_4588 method_22913(float u, float v);
    /** Overlay. */
    default class_4588 method_22922(int uv) { return this; }
    /** Light. */
    default class_4588 method_22916(int uv) { return this; }
    /** Normal. */
    default class_4588 method_23763(Matrix3f matrix, float x, float y, float z) { return this; }
    /** Next: ends the vertex. */
    void method_1344();
}
