// Stand-in for net.minecraft.class_327 (TextRenderer): a fixed-width font, 6 px a character; draws nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_327 {
    /** Internal: the width of a plain string, 6 px a character. */
    public static int width(String text) {
        return text == null ? 0 : text.length() * 6;
    }

    /** GetWidth(StringVisitable). */
    public int method_27525(class_5348 text) {
        return width(text instanceof class_2561 t ? t.getString() : "");
    }

    /** Draw: draws nothing; returns the x where the text ends. */
    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_327.class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_27525(text);
    }

    /** Stand-in for TextRenderer.TextLayerType. */
    public static enum class_6415 {
        field_33995;
    }
}
