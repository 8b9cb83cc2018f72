// Stand-in for net.minecraft.class_4068 (Drawable): something that draws itself into a draw context.
package net.minecraft;

public interface class_4068 {
    /** Render (on Drawable). */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
