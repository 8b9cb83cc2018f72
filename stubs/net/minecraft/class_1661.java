// Stand-in for net.minecraft.class_1661 (PlayerInventory): 36 main slots (0-8 the hotbar), armor 36-39, offhand 40.
package net.minecraft;

public class class_1661 {
    private final class_2371<class_1799> main = class_2371.ofSize(36, class_1799.field_8037);
    public final class_2371<class_1799> field_7548 = class_2371.ofSize(4, class_1799.field_8037);
    private final class_2371<class_1799> offHand = class_2371.ofSize(1, class_1799.field_8037);
    public int selectedSlot;

    public void method_5431() {}

    /**
     * Moves the whole stack into the first empty main slot only, never merging into a matching
     * stack as the real inventory does.
     */
    public boolean method_7394(class_1799 stack) {
        for (int slot = 0; slot < main.size(); slot++) {
            if (main.get(slot).method_7960()) {
                main.set(slot, stack.method_7972());
                stack.method_7939(0);
                return true;
            }
        }
        return false;
    }

    public void method_7378(class_1799 stack) {
        for (int slot = 0; slot < method_5439(); slot++) {
            if (method_5438(slot) == stack) {
                method_5447(slot, class_1799.field_8037);
                return;
            }
        }
    }

    public class_1799 method_5438(int slot) {
        if (slot < 36) return main.get(slot);
        if (slot < 40) return field_7548.get(slot - 36);
        return offHand.get(0);
    }

    public int method_5439() { return 41; }

    public void method_5447(int slot, class_1799 stack) {
        if (slot < 36) main.set(slot, stack);
        else if (slot < 40) field_7548.set(slot - 36, stack);
        else offHand.set(0, stack);
    }
}
