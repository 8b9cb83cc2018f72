/*
 * Implements a configuration tool whose use on a block reads or writes a preset (station, group,
 * style and door mode) stored in the item's own tag. Sneaking on a configured light, redstone
 * block, operator button or controlled door copies its settings into the preset; sneaking again on
 * a block of the same station and group cycles the style instead. A normal click applies the
 * stored preset to the clicked block. With no preset, it opens the assignment screen, and for
 * lights it may first offer to merge two adjacent light clusters. PIDS screens and roleplay task
 * points open their own config, and line-strip signs toggle corner joining, all without touching
 * the preset.
 */
package com.ralletix.metro.item;

import com.ralletix.metro.block.BaseLightBlock;
import com.ralletix.metro.block.ControlledDoorBlock;
import com.ralletix.metro.block.MetroPidsBlock;
import com.ralletix.metro.block.MetroSignBlock;
import com.ralletix.metro.block.OperatorButtonBlock;
import com.ralletix.metro.block.RedstoneBlockControlled;
import com.ralletix.metro.block.RoleplayTaskPointBlock;
import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.MetroPidsBlockEntity;
import com.ralletix.metro.blockentity.MetroSignBlockEntity;
import com.ralletix.metro.blockentity.OperatorButtonBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;
import com.ralletix.metro.group.GroupManager;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.sign.MetroSignKind;
import com.ralletix.metro.util.MetroText;
import com.ralletix.metro.util.PermissionUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public class MetroCustomizerItem extends class_1792 {
    /**
     * Tag keys of the preset. savePreset writes all four together, while readers treat style and
     * door mode as optional and default them to 0.
     */
    private static final String PRESET_STATION = "PresetStation";
    private static final String PRESET_GROUP = "PresetGroup";
    private static final String PRESET_STYLE = "PresetStyle";
    private static final String PRESET_DOOR_MODE = "PresetDoorMode";

    public MetroCustomizerItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        // On the client, the click is reported with the handled result and nothing else happens;
        // all reads and writes below run on the server side.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        class_1657 player = context.method_8036();
        if (player == null) {
            return class_1269.field_5811;
        }
        // Only the hand compared here goes on; a use from the other hand gets the pass result.
        if (context.method_20287() != class_1268.field_5808) {
            return class_1269.field_5811;
        }

        class_2338 pos = context.method_8037();
        class_2680 state = level.method_8320(pos);
        class_2248 block = state.method_26204();
        // A click on the door's upper half is moved to the block below when that block is also a
        // controlled door, so both halves are handled through the lower block's entity.
        if (block instanceof ControlledDoorBlock
                && state.method_28498(ControlledDoorBlock.HALF)
                && state.method_11654(ControlledDoorBlock.HALF) == class_2756.field_12609) {
            class_2338 lowerPos = pos.method_10074();
            class_2680 lowerState = level.method_8320(lowerPos);
            if (lowerState.method_26204() instanceof ControlledDoorBlock) {
                pos = lowerPos;
                state = lowerState;
                block = lowerState.method_26204();
            }
        }
        boolean sneaking = player.method_5715();
        class_1799 stack = context.method_8041();
        // The stack's tag holds the preset; savePreset fetches it the same way when writing.
        class_2487 tag = stack.method_7948();

        boolean isLight = block instanceof BaseLightBlock;
        boolean isRedstone = block instanceof RedstoneBlockControlled;
        boolean isButton = block instanceof OperatorButtonBlock;
        boolean isDoor = block instanceof ControlledDoorBlock;
        // Only signs of the LINE_STRIP kind count here; other sign kinds fall through to the
        // incompatible-block message.
        boolean isCornerSign = block instanceof MetroSignBlock signBlock
                && signBlock.getKind() == MetroSignKind.LINE_STRIP;

        // These three special blocks are checked before sneaking is looked at, so sneaking changes
        // nothing on them. Each returns the handled result even when no screen opens.
        if (block instanceof MetroPidsBlock && level.method_8321(pos) instanceof MetroPidsBlockEntity pids) {
            if (player instanceof class_3222 serverPlayer) {
                Packets.openMetroPidsConfig(serverPlayer, pids);
            }
            return class_1269.field_5812;
        }

        if (isCornerSign && level.method_8321(pos) instanceof MetroSignBlockEntity sign) {
            // Each click flips the sign's auto corner join flag and reports the new state.
            boolean autoJoin = !sign.isAutoCornerJoin();
            sign.setAutoCornerJoin(autoJoin);
            sendMessage(player, autoJoin
                    ? "message.metromadrid.metro_customizer.sign_corner_auto"
                    : "message.metromadrid.metro_customizer.sign_corner_straight");
            return class_1269.field_5812;
        }

        if (block instanceof RoleplayTaskPointBlock
                && level.method_8321(pos) instanceof RoleplayTaskPointBlockEntity point) {
            // The screen opens only for a server player who passes the roleplay admin permission
            // check, called with the level argument 2. Anyone else gets the handled result with no
            // message.
            if (player instanceof class_3222 serverPlayer
                    && PermissionUtil.check(serverPlayer.method_5671(),
                    "metromadrid.command.roleplay.admin", 2)) {
                Packets.openRoleplayConfig(serverPlayer, point);
            }
            return class_1269.field_5812;
        }

        // Any block that is not a light, redstone block, button or door stops here with the pass
        // result.
        if (!isLight && !isRedstone && !isButton && !isDoor) {
            sendMessage(player, "message.metromadrid.metro_customizer.not_compatible");
            return class_1269.field_5811;
        }

        class_2586 be = level.method_8321(pos);

        // Sneaking copies settings into the preset. For lights and doors, the first sneak-click
        // stores the block's station, group and style. Once the preset matches that station and
        // group, another sneak-click advances the style instead.
        if (sneaking) {
            if (isLight && be instanceof LightBlockEntity light) {
                String station = light.getStationId();
                String group = light.getGroupId();
                // A block without both ids set can't seed a preset.
                if (station.isEmpty() || group.isEmpty()) {
                    sendMessage(player, "message.metromadrid.metro_customizer.block_unconfigured");
                    return class_1269.field_5812;
                }

                if (hasPreset(tag, station, group)) {
                    // Lights cycle through three styles, 0, 1, 2 and back to 0; for example, style
                    // 2 becomes (2 + 1) % 3 = 0.
                    int nextStyle = (light.getStyle() + 1) % 3;
                    if (level instanceof class_3218 serverLevel) {
                        // The style is applied from the cluster's root when one is found, so the
                        // whole connected group changes; otherwise it is applied from this light.
                        class_2338 root =
                                LightBlockEntity.findRoot(serverLevel, light.method_11016());
                        if (root != null && serverLevel.method_8321(root) instanceof LightBlockEntity rootLight) {
                            rootLight.applyStyleToConnected(serverLevel, nextStyle);
                        } else {
                            light.applyStyleToConnected(serverLevel, nextStyle);
                        }
                    }
                    // The preset keeps the new style, so a later normal click applies the same
                    // one.
                    savePreset(stack, station, group, nextStyle);
                    sendMessage(player, "message.metromadrid.metro_customizer.style_changed", nextStyle);
                } else {
                    // This is the first sneak-click for this station and group: it captures the
                    // current style without changing the block.
                    savePreset(stack, station, group, light.getStyle());
                    sendMessage(player, "message.metromadrid.metro_customizer.preset_saved", station, group);
                }
                return class_1269.field_5812;
            }

            if (isRedstone && be instanceof RedstoneBlockEntity redstone) {
                String station = redstone.getStationId();
                String group = redstone.getGroupId();
                if (station.isEmpty() || group.isEmpty()) {
                    sendMessage(player, "message.metromadrid.metro_customizer.block_unconfigured");
                    return class_1269.field_5812;
                }
                // Redstone blocks and buttons carry no style, so their presets store style 0 and,
                // through the shorter overload, door mode 0.
                savePreset(stack, station, group, 0);
                sendMessage(player, "message.metromadrid.metro_customizer.preset_saved", station, group);
                return class_1269.field_5812;
            }

            if (isButton && be instanceof OperatorButtonBlockEntity button) {
                String station = button.getStationId();
                String group = button.getGroupId();
                if (station.isEmpty() || group.isEmpty()) {
                    sendMessage(player, "message.metromadrid.metro_customizer.block_unconfigured");
                    return class_1269.field_5812;
                }
                savePreset(stack, station, group, 0);
                sendMessage(player, "message.metromadrid.metro_customizer.preset_saved", station, group);
                return class_1269.field_5812;
            }

            if (isDoor && be instanceof ControlledDoorBlockEntity door) {
                String station = door.getStationId();
                String group = door.getGroupId();
                if (station.isEmpty() || group.isEmpty()) {
                    sendMessage(player, "message.metromadrid.metro_customizer.block_unconfigured");
                    return class_1269.field_5812;
                }
                if (hasPreset(tag, station, group)) {
                    // Doors have two styles, so the style toggles; for example, 1 becomes (1 + 1)
                    // % 2 = 0.
                    int nextStyle = (door.getStyle() + 1) % 2;
                    door.applyStyleToConnected(level, nextStyle);
                    // Door presets also record the door's mode id, so a normal click can restore
                    // it through DoorMode.byId.
                    savePreset(stack, station, group, nextStyle, door.getMode().id());
                    sendMessage(player, "message.metromadrid.metro_customizer.style_changed", nextStyle);
                } else {
                    savePreset(stack, station, group, door.getStyle(), door.getMode().id());
                    sendMessage(player, "message.metromadrid.metro_customizer.preset_saved", station, group);
                }
                return class_1269.field_5812;
            }

            // Reached when the block type matched but its block entity was not the expected kind.
            sendMessage(player, "message.metromadrid.metro_customizer.block_unconfigured");
            return class_1269.field_5812;
        } else {
            // Without both preset keys, the click inspects or assigns the block instead of
            // applying anything.
            if (!tag.method_10545(PRESET_STATION) || !tag.method_10545(PRESET_GROUP)) {
                if (player instanceof class_3222 serverPlayer) {
                    if (isLight && be instanceof LightBlockEntity light) {
                        // Finds this light's cluster root and the root of any neighbouring cluster
                        // with a different station or group. When both exist and both are light
                        // entities, the merge screen opens and nothing else happens.
                        class_2338 rootHere = LightBlockEntity.findRoot(serverPlayer.method_51469(), pos);
                        class_2338 neighborRoot = findAdjacentDifferentRoot(
                                serverPlayer.method_51469(), pos, rootHere,
                                light.getStationId(), light.getGroupId());

                        if (rootHere != null && neighborRoot != null) {
                            LightBlockEntity rootA = (LightBlockEntity) serverPlayer.method_51469().method_8321(rootHere);
                            LightBlockEntity rootB = (LightBlockEntity) serverPlayer.method_51469().method_8321(neighborRoot);
                            if (rootA != null && rootB != null) {
                                Packets.openMergeRoots(serverPlayer, rootHere,
                                        rootA.getStationId(), rootA.getGroupId(),
                                        neighborRoot,
                                        rootB.getStationId(), rootB.getGroupId());
                                return class_1269.field_5812;
                            }
                        }
                        // For a configured light, reports its station, group and copy-source
                        // coordinates, or "-" when it has no copy source.
                        if (!light.getStationId().isEmpty() && !light.getGroupId().isEmpty()) {
                            String coords;
                            if (light.getCopySource() != null) {
                                coords = light.getCopySource().method_10263() + ", " + light.getCopySource().method_10264() + ", " + light.getCopySource().method_10260();
                            } else {
                                coords = "-";
                            }
                            sendMessage(player, "message.metromadrid.metro_customizer.copy_info", light.getStationId(), light.getGroupId(), coords);
                        }
                    }
                    // Names the block kind for the assignment screen; buttons match none of these
                    // and are sent as an empty string.
                    String type = isLight ? "light" : (isRedstone ? "redstone" : (isDoor ? "door" : ""));
                    Packets.openAssignBlockFor(serverPlayer, pos.method_10063(), type);
                    sendMessage(player, "message.metromadrid.metro_customizer.open_assign");
                } else {
                    // A player that is not a server player only gets a hint that no preset is
                    // stored.
                    sendMessage(player, "message.metromadrid.metro_customizer.no_preset");
                }
                return class_1269.field_5812;
            }

            String station = tag.method_10558(PRESET_STATION);
            String group = tag.method_10558(PRESET_GROUP);
            // Style and door mode default to 0 when they are absent from the tag.
            int style = tag.method_10545(PRESET_STYLE) ? tag.method_10550(PRESET_STYLE) : 0;
            int doorMode = tag.method_10545(PRESET_DOOR_MODE) ? tag.method_10550(PRESET_DOOR_MODE) : 0;

            // A preset naming a group that GroupManager doesn't know is refused before any block
            // is changed.
            if (!GroupManager.hasGroup(station, group)) {
                sendMessage(player, "message.metromadrid.metro_customizer.group_not_found", station, group);
                return class_1269.field_5812;
            }

            if (isLight && be instanceof LightBlockEntity light) {
                // A light copied from another has the assignment applied at its cluster root, so
                // every connected light takes the new station, group and style together. If no
                // root light is found, the click is refused.
                if (light.getCopySource() != null && level instanceof class_3218 serverLevel) {
                    class_2338 root = LightBlockEntity.findRoot(serverLevel, light.method_11016());
                    if (root != null) {
                        class_2586 rootBe = serverLevel.method_8321(root);
                        if (rootBe instanceof LightBlockEntity rootLight) {
                            rootLight.setStationAndGroup(station, group);
                            rootLight.applyStyleToConnected(serverLevel, style);
                            sendMessage(player, "message.metromadrid.metro_customizer.assigned_light", station, group);
                            return class_1269.field_5812;
                        }
                    }
                    sendMessage(player, "message.metromadrid.metro_customizer.not_compatible");
                    return class_1269.field_5812;
                }

                // A light without a copy source is assigned directly and then styles its connected
                // lights.
                light.setStationAndGroup(station, group);
                light.applyStyleToConnected(level, style);
                sendMessage(player, "message.metromadrid.metro_customizer.assigned_light", station, group);
                return class_1269.field_5812;
            }

            if (isRedstone && be instanceof RedstoneBlockEntity redstone) {
                redstone.setStationAndGroup(station, group);
                sendMessage(player, "message.metromadrid.metro_customizer.assigned_redstone", station, group);
                return class_1269.field_5812;
            }

            if (isDoor && be instanceof ControlledDoorBlockEntity door) {
                door.setStationAndGroup(station, group);
                // Doors take both the preset's style and its mode; a missing mode key has already
                // become 0 above.
                door.applySettingsToConnected(level, style, ControlledDoorBlockEntity.DoorMode.byId(doorMode));
                sendMessage(player, "message.metromadrid.metro_customizer.assigned_door", station, group);
                return class_1269.field_5812;
            }

            // Las botoneras solo guardan la asociación estación+grupo, sin estilo.
            if (isButton && be instanceof OperatorButtonBlockEntity btn) {
                btn.setStationAndGroup(station, group);
                // Buttons report the assignment with the same message key as lights.
                sendMessage(player, "message.metromadrid.metro_customizer.assigned_light", station, group);
                return class_1269.field_5812;
            }

            // As in the sneak branch, a type match without the expected block entity ends here.
            sendMessage(player, "message.metromadrid.metro_customizer.block_unconfigured");
            return class_1269.field_5812;
        }
    }

    /**
     * Shorter form for blocks with no door mode. It writes door mode 0, so the mode from an
     * earlier door preset does not linger.
     */
    private static void savePreset(class_1799 stack, String station, String group, int style) {
        savePreset(stack, station, group, style, 0);
    }

    private static void savePreset(class_1799 stack, String station, String group, int style, int doorMode) {
        class_2487 tag = stack.method_7948();
        // All four keys are rewritten on each save, replacing the previous preset completely.
        tag.method_10582(PRESET_STATION, station);
        tag.method_10582(PRESET_GROUP, group);
        tag.method_10569(PRESET_STYLE, style);
        tag.method_10569(PRESET_DOOR_MODE, doorMode);
    }

    /**
     * Matches station and group ignoring case, so a preset of "North" and "A" matches a block with
     * "north" and "a". A null tag or a missing key means there is no preset.
     */
    private static boolean hasPreset(class_2487 tag, String station, String group) {
        if (tag == null) return false;
        if (!tag.method_10545(PRESET_STATION) || !tag.method_10545(PRESET_GROUP)) return false;
        return station.equalsIgnoreCase(tag.method_10558(PRESET_STATION))
                && group.equalsIgnoreCase(tag.method_10558(PRESET_GROUP));
    }

    private void sendMessage(class_1657 player, String key, Object... args) {
        // Builds a translatable text from the key and arguments and adds the shared prefix from
        // MetroText. It sends the text through the server player's own method when possible,
        // otherwise through the general player method.
        class_2561 msg = class_2561.method_43469(key, args);
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_43496(MetroText.prefixed(msg));
        } else {
            player.method_7353(MetroText.prefixed(msg), false);
        }
    }

    /**
     * Checks the block on each side of pos and returns the root of the first neighbouring light
     * whose root differs from ownRoot (any root counts when ownRoot is null) and whose root light
     * has a different station or group. That comparison is exact and case-sensitive, unlike
     * hasPreset. It returns null when no side qualifies, and the order of class_2350.values()
     * decides which root wins when several qualify.
     */
    private class_2338 findAdjacentDifferentRoot(class_3218 level, class_2338 pos,
            class_2338 ownRoot, String station, String group) {
        for (class_2350 dir : class_2350.values()) {
            class_2338 neighbor = pos.method_10093(dir);
            class_2586 be = level.method_8321(neighbor);
            if (be instanceof LightBlockEntity) {
                class_2338 root = LightBlockEntity.findRoot(level, neighbor);
                if (root != null && (ownRoot == null || !root.equals(ownRoot))) {
                    LightBlockEntity rootBe = (LightBlockEntity) level.method_8321(root);
                    if (rootBe != null && (!rootBe.getStationId().equals(station) || !rootBe.getGroupId().equals(group))) {
                        return root;
                    }
                }
            }
        }
        return null;
    }
}
