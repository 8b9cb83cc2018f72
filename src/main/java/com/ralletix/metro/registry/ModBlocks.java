/*
 * Builds and registers every custom block, and most of their items, as static final fields that
 * are initialized in declaration order when the class first loads. registerModBlocks only prints a
 * message, so calling it, or reading any field, is what triggers class loading and therefore all
 * registration. For each block, its supplier runs, its item is registered under the same id, and
 * then the block itself is registered. ModBlockEntities and ModItems read these fields, so they
 * depend on this initialization happening on first access.
 */
package com.ralletix.metro.registry;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.block.BlueLinkBlock;
import com.ralletix.metro.block.CableAnchorBlock;
import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.block.FareGateBlock;
import com.ralletix.metro.block.MetroLogoBlock;
import com.ralletix.metro.block.MetroPidsBlock;
import com.ralletix.metro.block.MetroSignBlock;
import com.ralletix.metro.block.OperatorButtonBlock;
import com.ralletix.metro.block.PlatformSafetyMarkerBlock;
import com.ralletix.metro.block.RedstoneBlockControlled;
import com.ralletix.metro.block.RoleplayTaskPointBlock;
import com.ralletix.metro.block.RoleplayWorkMarkerBlock;
import com.ralletix.metro.block.TicketMachineBlock;
import com.ralletix.metro.item.MetroLogoBlockItem;
import com.ralletix.metro.item.MetroSignBlockItem;
import com.ralletix.metro.sign.MetroSignKind;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public class ModBlocks {

    /**
     * Light level is 15 when the state has VISUAL_STATE and it equals ON, and 0 otherwise. The
     * ternary binds looser than &&, so the lambda reads (hasProperty && isOn) ? 15 : 0. The
     * method_28498 check comes first, so a state without the property gives 0 instead of being
     * queried.
     */
    public static final class_2248 LIGHT_BLOCK = registerBlock("light_block",
            () -> new BaseLightBlock(class_4970.class_2251.method_9637()
                    .method_9632(1.0F)
                    .method_9631(state ->
                            state.method_28498(BaseLightBlock.VISUAL_STATE)
                            && state.method_11654(BaseLightBlock.VISUAL_STATE) == BaseLightBlock.VisualState.ON ? 15 : 0)));

    public static final class_2248 REDSTONE_BLOCK = registerBlock("redstone_block",
            () -> new RedstoneBlockControlled(class_4970.class_2251.method_9637().method_9632(1.0F)));

    public static final class_2248 CONTROLLED_DOOR = registerBlock("controlled_door",
            () -> new ControlledDoorBlock(class_4970.class_2251.method_9637().method_9632(1.0F).method_22488()));

    /**
     * Uses the same guarded pattern as LIGHT_BLOCK, but yields 1 when LIT is true instead of 15.
     */
    public static final class_2248 OPERATOR_BUTTON = registerBlock("operator_button",
            () -> new OperatorButtonBlock(class_4970.class_2251.method_9637()
                    .method_9632(1.0F)
                    .method_22488()
                    .method_9631(state -> state.method_28498(OperatorButtonBlock.LIT)
                            && state.method_11654(OperatorButtonBlock.LIT) ? 1 : 0)));

    public static final class_2248 CABLE_ANCHOR = registerBlock("cable_anchor",
            () -> new CableAnchorBlock(class_4970.class_2251.method_9637().method_9632(1.0F).method_22488()));

    public static final class_2248 BLUE_LINK_BLOCK = registerBlock("blue_link_block",
            () -> new BlueLinkBlock(class_4970.class_2251.method_9637().method_9632(1.0F).method_22488()));

    /**
     * Uses the three-argument registerBlock so that the item is a MetroSignBlockItem carrying its
     * sign kind, with method_7889(16) setting a stack limit of 16.
     */
    public static final class_2248 LINE_STRIP_SIGN = registerBlock("line_strip_sign",
            () -> new MetroSignBlock(MetroSignKind.LINE_STRIP,
                    class_4970.class_2251.method_9637().method_9632(0.5F).method_22488()),
            block -> new MetroSignBlockItem(block, MetroSignKind.LINE_STRIP,
                    new class_1792.class_1793().method_7889(16)));

    public static final class_2248 STATION_INFO_SIGN = registerBlock("station_info_sign",
            () -> new MetroSignBlock(MetroSignKind.STATION_INFO,
                    class_4970.class_2251.method_9637().method_9632(0.5F).method_22488()),
            block -> new MetroSignBlockItem(block, MetroSignKind.STATION_INFO,
                    new class_1792.class_1793().method_7889(16)));

    /**
     * Registered with no item, so ModItems has nothing to add to the tab for it; ModBlockEntities
     * still binds it to the sign block-entity type.
     */
    public static final class_2248 CERCANIAS_STATION_SIGN = registerBlockOnly("cercanias_station_sign",
            () -> new MetroSignBlock(MetroSignKind.CERCANIAS_STATION,
                    class_4970.class_2251.method_9637().method_9632(0.5F).method_22488()));

    public static final class_2248 METRO_MADRID_LOGO = registerBlock("metro_madrid_logo",
            () -> new MetroLogoBlock(class_4970.class_2251.method_9637()
                    .method_9632(0.5F)
                    .method_22488()),
            block -> new MetroLogoBlockItem(block, new class_1792.class_1793().method_7889(16)));

    public static final class_2248 METRO_PIDS = registerBlock("metro_pids",
            () -> new MetroPidsBlock(class_4970.class_2251.method_9637()
                    .method_9632(0.8F)
                    .method_22488()));

    /**
     * The fare gate yields 3 when LIT is true and 0 otherwise, using the same has-property guard.
     */
    public static final class_2248 FARE_GATE = registerBlock("fare_gate",
            () -> new FareGateBlock(class_4970.class_2251.method_9637()
                    .method_9632(1.2F)
                    .method_22488()
                    .method_9631(state -> state.method_28498(FareGateBlock.LIT)
                            && state.method_11654(FareGateBlock.LIT) ? 3 : 0)));

    public static final class_2248 TICKET_MACHINE = registerBlock("ticket_machine",
            () -> new TicketMachineBlock(class_4970.class_2251.method_9637()
                    .method_9632(1.5F)
                    .method_22488()));

    public static final class_2248 PLATFORM_SAFETY_MARKER = registerBlock("platform_safety_marker",
            () -> new PlatformSafetyMarkerBlock(class_4970.class_2251.method_9637()
                    .method_9632(0.5F)
                    .method_22488()
                    .method_9634()));

    public static final class_2248 ROLEPLAY_TASK_POINT = registerBlock("roleplay_task_point",
            () -> new RoleplayTaskPointBlock(class_4970.class_2251.method_9637()
                    .method_9632(0.5F)
                    .method_22488()
                    .method_9634()));

    /** Dureza -1: el marcador no se puede romper. */
    public static final class_2248 ROLEPLAY_WORK_MARKER = registerBlock("roleplay_work_marker",
            () -> new RoleplayWorkMarkerBlock(class_4970.class_2251.method_9637()
                    .method_9632(-1.0F)
                    .method_22488()
                    .method_9634()));

    /**
     * This is the default path: it wraps the block in a plain class_1747 with default item
     * settings and sets no stack limit here.
     */
    private static class_2248 registerBlock(String name, Supplier<class_2248> blockFactory) {
        return registerBlock(name, blockFactory, block -> new class_1747(block, new class_1792.class_1793()));
    }

    private static class_2248 registerBlock(String name,
                                            Supplier<class_2248> blockFactory,
                                            Function<class_2248, class_1792> itemFactory) {
        // The item and the block share one id; for example, "fare_gate" gives
        // metromadrid:fare_gate in both registries.
        class_2960 blockId = new class_2960("metromadrid", name);
        // The supplier runs exactly once, here, so the item and the registered block wrap the same
        // instance.
        class_2248 block = blockFactory.get();

        // The item is registered before the block, and the item factory receives a block instance
        // that is not yet in the block registry at that point.
        registerBlockItem(blockId, block, itemFactory);

        // Returns the value handed back by the register call, which is what each static field
        // stores.
        return class_2378.method_10230(class_7923.field_41175, blockId, block);
    }


    /** Registra un bloque SIN item. */
    private static class_2248 registerBlockOnly(String name, Supplier<class_2248> blockFactory) {
        // Uses the same id scheme and registry as registerBlock, but skips registerBlockItem
        // entirely.
        return class_2378.method_10230(class_7923.field_41175,
                new class_2960("metromadrid", name),
                blockFactory.get());
    }

    private static void registerBlockItem(class_2960 blockId,
                                          class_2248 block,
                                          Function<class_2248, class_1792> itemFactory) {
        // The item id is the block id itself, not a derived name.
        class_2378.method_10230(class_7923.field_41178, blockId, itemFactory.apply(block));
    }

    /**
     * Does nothing but log. Its call forces ModBlocks to initialize, which performs all the
     * registrations above, and a second call only prints again.
     */
    public static void registerModBlocks() {
        System.out.println("[MetroMadrid] Registrando bloques...");
    }
}
