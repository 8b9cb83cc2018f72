/*
 * Block entity for the metro logo block; it registers its type and holds no data of its own.
 */
package com.ralletix.metro.blockentity;

import com.ralletix.metro.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class MetroLogoBlockEntity extends class_2586 {
    public MetroLogoBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlockEntities.METRO_LOGO_BLOCK_ENTITY, pos, state);
    }
}
