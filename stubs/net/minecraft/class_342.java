// Stand-in for net.minecraft.class_342 (TextFieldWidget): a one-line text box.
package net.minecraft;

import java.util.function.*;

public class class_342 extends class_339 {
    /** Internal: the longest text the field holds (the mod never changes it). */
    public static final int MAX_LENGTH = 32;
    private String text = "";
    private String suggestion;
    private Consumer<String> changedListener;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 text) {
        super(x, y, width, height, text);
    }

    /** SetText: cut to the maximum length, then tells the changed listener. */
    public void method_1852(String text) {
        String value = text == null ? "" : text;
        this.text = value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
        if (changedListener != null) {
            changedListener.accept(this.text);
        }
    }

    /** GetText. */
    public String method_1882() { return text; }

    /** SetChangedListener. */
    public void method_1863(Consumer<String> changedListener) { this.changedListener = changedListener; }

    /** SetSuggestion: grey hint text; null for none. */
    public void method_1887(String suggestion) { this.suggestion = suggestion; }

    /** Internal: the suggestion, or null. */
    public String getSuggestion() { return suggestion; }
}
