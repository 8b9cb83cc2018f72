// Stand-in for net.minecraft.class_1761 (ItemGroup): a creative tab with its title and icon.
// Its entries come from the ItemGroupEvents listeners (see FabricItemGroupEntries).
package net.minecraft;

import java.util.function.*;

public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> iconSupplier;
    private class_1799 icon;

    public class_1761(class_2561 displayName, Supplier<class_1799> iconSupplier) {
        this.displayName = displayName;
        this.iconSupplier = iconSupplier;
    }

    public class_2561 getDisplayName() { return displayName; }

    /** The icon, asked of the supplier the first time. */
    public synchronized class_1799 getIcon() {
        if (icon == null) icon = iconSupplier == null ? class_1799.field_8037 : iconSupplier.get();
        return icon;
    }

    /** ItemGroup.Entries: what a tab's contents are added through. */
    public static interface class_7704 {
        /** Adds a stack. */
        void add(class_1799 stack);

        /** add(ItemConvertible): one of the item. */
        default void method_45421(class_1935 item) { add(new class_1799(item)); }
    }

    /** ItemGroup.Builder */
    public static class class_7913 {
        private Supplier<class_1799> iconSupplier;
        private class_2561 displayName = class_2561.method_43473();

        public class_7913() { }

        /** icon */
        public class_1761.class_7913 method_47320(Supplier<class_1799> iconSupplier) {
            this.iconSupplier = iconSupplier;
            return this;
        }

        /** displayName */
        public class_1761.class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        /** build */
        public class_1761 method_47324() { return new class_1761(displayName, iconSupplier); }
    }
}
