// Stand-in for net.minecraft.class_7923 (Registries): the static registries.
package net.minecraft;

/**
 * These registries start empty, unlike the game's, which hold vanilla entries.
 */
public class class_7923 {
    /** BLOCK */
    public static final class_7922<class_2248> field_41175 = new class_2378.Simple<>();
    /** ITEM */
    public static final class_7922<class_1792> field_41178 = new class_2378.Simple<>();
    /** BLOCK_ENTITY_TYPE */
    public static final class_2378<class_2591<?>> field_41181 = new class_2378.Simple<>();
    /** ITEM_GROUP */
    public static final class_2378<class_1761> field_44687 = new class_2378.Simple<>();
    /** SOUND_EVENT */
    public static final class_2378<class_3414> field_41172 = new class_2378.Simple<>();
}
