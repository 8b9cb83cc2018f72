// Stand-in for net.minecraft.class_1799 (ItemStack): an item, a count and an optional NBT compound.
package net.minecraft;

public final class class_1799 {
    /** EMPTY: air, count 0. */
    public static final class_1799 field_8037 = new class_1799(class_1792.AIR, 0);

    private final class_1792 item;
    private int count;
    private class_2487 nbt;

    public class_1799(class_1935 item) { this(item, 1); }

    public class_1799(class_1935 item, int count) {
        class_1792 resolved = item == null ? null : item.asItem();
        this.item = resolved == null ? class_1792.AIR : resolved;
        this.count = count;
    }

    /** copy: same item and count, a deep copy of the NBT. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.nbt = nbt == null ? null : nbt.copy();
        return copy;
    }

    /** isEmpty: air or a count of 0 or less. */
    public boolean method_7960() { return this == field_8037 || item == class_1792.AIR || count <= 0; }

    /** getItem (AIR when empty) */
    public class_1792 method_7909() { return method_7960() ? class_1792.AIR : item; }

    /** isOf */
    public boolean method_31574(class_1792 item) { return method_7909() == item; }

    /** setCount */
    public void method_7939(int count) { this.count = count; }

    public int getCount() { return method_7960() ? 0 : count; }

    public void increment(int amount) { method_7939(count + amount); }

    public void decrement(int amount) { method_7939(count - amount); }

    /** getOrCreateNbt */
    public class_2487 method_7948() {
        if (nbt == null) nbt = new class_2487();
        return nbt;
    }

    /** getNbt (may be null) */
    public class_2487 method_7969() { return nbt; }

    /** hasNbt: a non-empty compound is present. */
    public boolean method_7985() { return nbt != null && !nbt.isEmpty(); }

    public void setNbt(class_2487 nbt) { this.nbt = nbt; }

    /** setCustomName: kept as the plain string under display.Name; null removes it. */
    public class_1799 method_7977(class_2561 name) {
        if (name == null) {
            if (nbt != null && nbt.get("display") instanceof class_2487 display) display.remove("Name");
            return this;
        }
        class_2487 display = method_7948().getCompound("display");
        display.method_10582("Name", name.getString());
        nbt.method_10566("display", display);
        return this;
    }

    /** The custom name, or the item's name. */
    public class_2561 getName() {
        if (nbt != null && nbt.getCompound("display").method_10545("Name")) {
            return class_2561.method_43470(nbt.getCompound("display").method_10558("Name"));
        }
        return method_7909().getName();
    }

    /** "<count> <item id>", plus the NBT when present. */
    @Override
    public String toString() {
        return getCount() + " " + method_7909() + (nbt == null ? "" : " " + nbt);
    }
}
