// Stand-in for net.minecraft.class_339 (ClickableWidget): a widget with a message, a box and an active flag.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    /** Active: an inactive widget ignores presses. */
    public boolean field_22763 = true;
    private int x;
    private int y;
    private final int width;
    private final int height;
    private class_2561 message;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    /** SetMessage. */
    public void method_25355(class_2561 message) { this.message = message; }

    /** SetX. */
    public void method_46421(int x) { this.x = x; }

    /** Render: the stand-in draws nothing for widgets. */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

    /** Internal: the message shown on the widget. */
    public class_2561 getMessage() { return message; }

    /** Internal: a click on the widget; nothing by default. */
    public void press() {}

    /** Internal: position and size. */
    public int getX() { return x; }
    public int getY() { return y; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
