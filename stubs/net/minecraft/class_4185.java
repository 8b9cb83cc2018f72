// Stand-in for net.minecraft.class_4185 (ButtonWidget): a button that runs its press action.
package net.minecraft;

public class class_4185 extends class_4264 {
    private final class_4241 onPress;

    /**
     * Unlike the library's ButtonWidget constructor, this one takes no narration supplier, and the
     * builder below offers no tooltip or narration setting.
     */
    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    /** Builder. */
    public static class_4185.class_7840 method_46430(class_2561 message, class_4185.class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    /** Internal: runs the press action when the button is active. */
    @Override
    public void press() {
        if (field_22763) {
            onPress.onPress(this);
        }
    }

    /** Stand-in for ButtonWidget.PressAction. */
    public static interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for ButtonWidget.Builder. */
    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** Dimensions. */
        public class_4185.class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        /** Build. */
        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress);
        }
    }
}
