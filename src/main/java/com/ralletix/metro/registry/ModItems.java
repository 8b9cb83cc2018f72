/*
 * Registers the mod's standalone items and its creative tab during class initialization, then
 * fills the tab through a Fabric entries listener. Static fields initialize top to bottom, so the
 * items exist before the tab, whose icon supplier reads METRO_PANEL. registerModItems is the entry
 * point: it forces class loading and registers the listener that adds blocks from ModBlocks and
 * three of the items to the tab.
 */
package com.ralletix.metro.registry;

import com.ralletix.metro.item.MetroCustomizerItem;
import com.ralletix.metro.item.MetroPanelItem;
import com.ralletix.metro.item.OperatorKeyItem;
import com.ralletix.metro.item.RoleplayToolItem;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public class ModItems {

    /**
     * Every item in this class uses method_7889(1), which gives a stack limit of one.
     */
    public static final class_1792 METRO_CUSTOMIZER = registerItem("metro_customizer",
            new MetroCustomizerItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 METRO_PANEL = registerItem("metro_panel",
            new MetroPanelItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 OPERATOR_KEY = registerItem("operator_key",
            new OperatorKeyItem(new class_1792.class_1793().method_7889(1)));

    /**
     * Six distinct ids share the RoleplayToolItem class, and none of them is added to the tab in
     * populateItemGroup.
     */
    public static final class_1792 ROLEPLAY_BROOM = registerItem("roleplay_broom",
            new RoleplayToolItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 ROLEPLAY_RAIL_SECTION = registerItem("roleplay_rail_section",
            new RoleplayToolItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 ROLEPLAY_CABLE_REEL = registerItem("roleplay_cable_reel",
            new RoleplayToolItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 ROLEPLAY_SCREWDRIVER = registerItem("roleplay_screwdriver",
            new RoleplayToolItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 ROLEPLAY_ASSISTANCE_KIT = registerItem("roleplay_assistance_kit",
            new RoleplayToolItem(new class_1792.class_1793().method_7889(1)));

    public static final class_1792 ROLEPLAY_MULTI_TOOL = registerItem("roleplay_multi_tool",
            new RoleplayToolItem(new class_1792.class_1793().method_7889(1)));

    /**
     * This is a static method, so the field initializers above can call it even though it is
     * declared after them.
     */
    private static class_1792 registerItem(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, new class_2960("metromadrid", name), item);
    }

    // ── Creative Tab ────────────────────────────────────────────────────────

    public static final class_5321<class_1761> METRO_TAB_KEY = class_5321.method_29179(
            class_7924.field_44688,
            new class_2960("metromadrid", "metro_tab")
    );

    /**
     * Must stay below METRO_TAB_KEY, because static fields initialize in declaration order and the
     * key is used here. The icon is given as a supplier, so the METRO_PANEL stack is built only
     * when it is asked for.
     */
    public static final class_1761 METRO_TAB = class_2378.method_10230(
            class_7923.field_44687,
            METRO_TAB_KEY.method_29177(),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(ModItems.METRO_PANEL))
                    .method_47321(class_2561.method_43471("itemGroup.metromadrid.metro_tab"))
                    .method_47324()
    );

    private static void populateItemGroup() {
        // Entries appear in the order they are added. CERCANIAS_STATION_SIGN, ROLEPLAY_WORK_MARKER
        // and the roleplay tool items are not listed.
        ItemGroupEvents.modifyEntriesEvent(METRO_TAB_KEY).register(entries -> {
            entries.method_45421(ModBlocks.LIGHT_BLOCK);
            entries.method_45421(ModBlocks.BLUE_LINK_BLOCK);
            entries.method_45421(ModBlocks.REDSTONE_BLOCK);
            entries.method_45421(ModBlocks.CONTROLLED_DOOR);
            entries.method_45421(ModBlocks.OPERATOR_BUTTON);
            entries.method_45421(ModBlocks.CABLE_ANCHOR);
            entries.method_45421(ModBlocks.LINE_STRIP_SIGN);
            entries.method_45421(ModBlocks.STATION_INFO_SIGN);
            entries.method_45421(ModBlocks.METRO_MADRID_LOGO);
            entries.method_45421(ModBlocks.METRO_PIDS);
            entries.method_45421(ModBlocks.FARE_GATE);
            entries.method_45421(ModBlocks.TICKET_MACHINE);
            entries.method_45421(ModBlocks.PLATFORM_SAFETY_MARKER);
            entries.method_45421(ModBlocks.ROLEPLAY_TASK_POINT);
            entries.method_45421(METRO_PANEL);
            entries.method_45421(METRO_CUSTOMIZER);
            entries.method_45421(OPERATOR_KEY);
        });
    }

    /**
     * The message prints before the listener is registered, so it appears even if the listener
     * registration then fails.
     */
    public static void registerModItems() {
        System.out.println("[MetroMadrid] Items registrados.");
        populateItemGroup();
    }
}
