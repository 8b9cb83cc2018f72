// Stand-in for net.minecraft.class_1792 (Item): an item kind with its settings and the use hooks the mod
// overrides; the base hooks do nothing and pass.
package net.minecraft;

public class class_1792 implements class_1935 {
    /** The empty item (minecraft:air); an empty stack holds it. */
    public static final class_1792 AIR = new class_1792(new class_1793());

    static {
        class_2378.method_10230(class_7923.field_41178, new class_2960("minecraft", "air"), AIR);
    }

    private final int maxCount;

    public class_1792(class_1792.class_1793 settings) { this.maxCount = settings.maxCount; }

    /** useOnBlock: PASS. */
    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }

    /** use: PASS with the stack in the hand. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.pass(user.method_5998(hand));
    }

    /** inventoryTick: nothing. */
    public void method_7888(class_1799 stack, class_1937 world, class_1297 entity, int slot, boolean selected) {}

    @Override
    public class_1792 asItem() { return this; }

    /** The most a stack of this item holds. */
    public int getMaxCount() { return maxCount; }

    /** "item.<namespace>.<path>" from the ITEM registry id ("item.unregistered" before registration). */
    public String getTranslationKey() {
        class_2960 id = class_7923.field_41178.getId(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath();
    }

    /** The item's name: its translation key as a translatable text. */
    public class_2561 getName() { return class_2561.method_43471(getTranslationKey()); }

    @Override
    public String toString() {
        class_2960 id = class_7923.field_41178.getId(this);
        return id == null ? super.toString() : id.toString();
    }

    /** Item.Settings */
    public static class class_1793 {
        private int maxCount = 64;

        public class_1793() { }

        /** maxCount */
        public class_1792.class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
