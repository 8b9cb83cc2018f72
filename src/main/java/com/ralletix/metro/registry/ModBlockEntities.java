/*
 * Creates one block-entity type per entity class and registers each one under a metromadrid id,
 * storing the result in a public static field that other code reads. Each type is built from block
 * instances held in ModBlocks, so reading those fields here runs ModBlocks' static initialization
 * first if it has not yet run, which registers the blocks before the types that point at them. The
 * fields stay null until registerBlockEntities runs, so any code that touches them must run after
 * that call.
 */
package com.ralletix.metro.registry;

import com.ralletix.metro.blockentity.CableAnchorBlockEntity;
import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.FareGateBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.MetroLogoBlockEntity;
import com.ralletix.metro.blockentity.MetroPidsBlockEntity;
import com.ralletix.metro.blockentity.MetroSignBlockEntity;
import com.ralletix.metro.blockentity.OperatorButtonBlockEntity;
import com.ralletix.metro.blockentity.PlatformSafetyMarkerBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * Holds no instances; all of its state lives in static fields.
 */
public class ModBlockEntities {

    /**
     * These fields are not final: each one is assigned once, inside registerBlockEntities, and
     * holds null before that call.
     */
    public static class_2591<LightBlockEntity> LIGHT_BLOCK_ENTITY;
    public static class_2591<RedstoneBlockEntity> REDSTONE_BLOCK_ENTITY;
    public static class_2591<ControlledDoorBlockEntity> CONTROLLED_DOOR_BLOCK_ENTITY;
    public static class_2591<OperatorButtonBlockEntity> OPERATOR_BUTTON_BLOCK_ENTITY;
    public static class_2591<CableAnchorBlockEntity> CABLE_ANCHOR_BLOCK_ENTITY;
    public static class_2591<MetroSignBlockEntity> METRO_SIGN_BLOCK_ENTITY;
    public static class_2591<MetroLogoBlockEntity> METRO_LOGO_BLOCK_ENTITY;
    public static class_2591<MetroPidsBlockEntity> METRO_PIDS_BLOCK_ENTITY;
    public static class_2591<FareGateBlockEntity> FARE_GATE_BLOCK_ENTITY;
    public static class_2591<PlatformSafetyMarkerBlockEntity> PLATFORM_SAFETY_MARKER_BLOCK_ENTITY;
    public static class_2591<RoleplayTaskPointBlockEntity> ROLEPLAY_TASK_POINT_BLOCK_ENTITY;

    /**
     * Each call performs every registration below again, so it is meant to run once during
     * initialization.
     */
    public static void registerBlockEntities() {

        // Every id uses the "metromadrid" namespace plus the given path. Only the blocks in each
        // list are bound to the type. build(null) passes no data-fixer type to the Fabric
        // builder.
        LIGHT_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "light_block_entity"),
                FabricBlockEntityTypeBuilder.create(LightBlockEntity::new,
                        ModBlocks.LIGHT_BLOCK).build(null));

        REDSTONE_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "redstone_block_entity"),
                FabricBlockEntityTypeBuilder.create(RedstoneBlockEntity::new,
                        ModBlocks.REDSTONE_BLOCK).build(null));

        CONTROLLED_DOOR_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "controlled_door_block_entity"),
                FabricBlockEntityTypeBuilder.create(ControlledDoorBlockEntity::new,
                        ModBlocks.CONTROLLED_DOOR).build(null));

        OPERATOR_BUTTON_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "operator_button_block_entity"),
                FabricBlockEntityTypeBuilder.create(OperatorButtonBlockEntity::new,
                        ModBlocks.OPERATOR_BUTTON).build(null));

        CABLE_ANCHOR_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "cable_anchor_block_entity"),
                FabricBlockEntityTypeBuilder.create(CableAnchorBlockEntity::new,
                        ModBlocks.CABLE_ANCHOR).build(null));

        // This is the only type bound to more than one block: the three sign blocks share
        // MetroSignBlockEntity. CERCANIAS_STATION_SIGN is included here even though ModBlocks
        // registers that block without an item.
        METRO_SIGN_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "metro_sign_block_entity"),
                FabricBlockEntityTypeBuilder.create(MetroSignBlockEntity::new,
                        ModBlocks.LINE_STRIP_SIGN, ModBlocks.STATION_INFO_SIGN,
                        ModBlocks.CERCANIAS_STATION_SIGN).build(null));

        METRO_LOGO_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "metro_logo_block_entity"),
                FabricBlockEntityTypeBuilder.create(MetroLogoBlockEntity::new,
                        ModBlocks.METRO_MADRID_LOGO).build(null));

        METRO_PIDS_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "metro_pids_block_entity"),
                FabricBlockEntityTypeBuilder.create(MetroPidsBlockEntity::new,
                        ModBlocks.METRO_PIDS).build(null));

        FARE_GATE_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "fare_gate_block_entity"),
                FabricBlockEntityTypeBuilder.create(FareGateBlockEntity::new,
                        ModBlocks.FARE_GATE).build(null));

        PLATFORM_SAFETY_MARKER_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "platform_safety_marker_block_entity"),
                FabricBlockEntityTypeBuilder.create(PlatformSafetyMarkerBlockEntity::new,
                        ModBlocks.PLATFORM_SAFETY_MARKER).build(null));

        // Among the roleplay blocks, only ROLEPLAY_TASK_POINT gets a type. ROLEPLAY_WORK_MARKER,
        // TICKET_MACHINE and BLUE_LINK_BLOCK have none in this method.
        ROLEPLAY_TASK_POINT_BLOCK_ENTITY = class_2378.method_10230(class_7923.field_41181,
                new class_2960("metromadrid", "roleplay_task_point_block_entity"),
                FabricBlockEntityTypeBuilder.create(RoleplayTaskPointBlockEntity::new,
                        ModBlocks.ROLEPLAY_TASK_POINT).build(null));

        // Printed to standard output rather than through a logger, after all eleven types are
        // registered. It is reached only if every earlier registration call returned normally.
        System.out.println("[MetroMadrid] BlockEntities registrados.");
    }
}
