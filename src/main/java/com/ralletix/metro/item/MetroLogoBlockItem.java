/*
 * Block item for the metro logo whose use opens a scale configuration. When level.field_9236 is
 * false and the player is a class_3222, it first seeds a missing MetroLogoScale key in the stack's
 * tag and then asks Packets to open the config for that hand and stack. The static helpers read,
 * write and clamp that same key, and every write through writeScale stays within MetroLogoBlock's
 * MIN_SCALE to MAX_SCALE.
 */
package com.ralletix.metro.item;

import com.ralletix.metro.block.MetroLogoBlock;
import com.ralletix.metro.networking.Packets;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2487;
import net.minecraft.class_3222;

public class MetroLogoBlockItem extends class_1747 {

    public MetroLogoBlockItem(class_2248 block, class_1792.class_1793 properties) {
        super(block, properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            // Seeding before the packet means the config screen always gets a stack that carries a
            // scale, while an existing value is left as it is.
            ensureDefaults(stack);
            Packets.openMetroLogoConfigFor(serverPlayer, hand, stack);
        }
        return class_1271.method_29237(stack, level.field_9236);
    }

    public static void ensureDefaults(class_1799 stack) {
        class_2487 tag = stack.method_7948();
        if (!tag.method_10545("MetroLogoScale")) {
            tag.method_10569("MetroLogoScale", MetroLogoBlock.MIN_SCALE);
        }
    }

    public static int readScale(class_1799 stack) {
        // Reading is left to MetroLogoBlock.readScale, so the item and the block use one decoder
        // for the key written here.
        return MetroLogoBlock.readScale(stack);
    }

    public static void writeScale(class_1799 stack, int scale) {
        stack.method_7948().method_10569("MetroLogoScale", clampScale(scale));
    }

    public static int clampScale(int scale) {
        // Below MIN_SCALE becomes MIN_SCALE, above MAX_SCALE becomes MAX_SCALE, and anything
        // between passes unchanged.
        return Math.max(MetroLogoBlock.MIN_SCALE, Math.min(MetroLogoBlock.MAX_SCALE, scale));
    }
}
