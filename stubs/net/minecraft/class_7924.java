// Stand-in for net.minecraft.class_7924 (RegistryKeys): the keys naming registries.
package net.minecraft;

public class class_7924 {
    /** WORLD (the dimension registry) */
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(new class_2960("minecraft", "dimension"));
    /** ITEM_GROUP */
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.ofRegistry(new class_2960("minecraft", "item_group"));
}
