// Stand-in for net.minecraft.class_437 (Screen): a GUI screen with a title and child widgets.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Init: the screen adds its widgets here. */
    protected void method_25426() {}

    /** Render: draws every drawable child. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : new ArrayList<>(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    /** RenderBackground: nothing visible. */
    public void method_25420(class_332 context) {}

    /** Close: the client shows no screen any more. */
    public void method_25419() {
        class_310 client = field_22787 != null ? field_22787 : class_310.method_1551();
        if (client != null) {
            client.method_1507(null);
        }
    }

    /** ShouldPause. */
    public boolean method_25421() { return true; }

    /** KeyPressed: not handled by default. */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }

    /** MouseScrolled: not handled by default. */
    public boolean method_25401(double mouseX, double mouseY, double amount) { return false; }

    /** Init(client, width, height): clears the children, sets the sizes, then runs method_25426. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client != null && client.field_1772 != null ? client.field_1772 : new class_327();
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    /** Internal: the same as method_25423; called by the client when the screen is set. */
    public void init(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    /** AddDrawableChild: returns its argument. */
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableElement) {
        children.add(drawableElement);
        drawables.add(drawableElement);
        return drawableElement;
    }

    /** ClearChildren. */
    protected void method_37067() {
        children.clear();
        drawables.clear();
    }

    /** Internal: the title. */
    public class_2561 title() { return field_22785; }

    /** Internal: the child widgets, in the order added. */
    public List<class_364> children() { return children; }
}
