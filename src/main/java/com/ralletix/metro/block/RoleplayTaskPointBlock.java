/*
 * Defines a small block without collision that holds a RoleplayTaskPointBlockEntity. On the server
 * it routes right-clicks either to the roleplay configuration screen or to
 * RoleplayManager.openWork. Holding the metro customizer selects the configuration path, which
 * also requires passing PermissionUtil.check. Any other item opens the work for that point.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.RoleplayTaskPointBlockEntity;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.registry.ModItems;
import com.ralletix.metro.roleplay.RoleplayManager;
import com.ralletix.metro.util.PermissionUtil;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

import org.jetbrains.annotations.Nullable;

public class RoleplayTaskPointBlock extends class_2248 implements class_2343 {
    /**
     * A centred 6-pixel cube, from 5 to 11 on each axis, used only as the outline. Collision is
     * empty.
     */
    private static final class_265 SELECTION = method_9541(5, 5, 5, 11, 11, 11);

    public RoleplayTaskPointBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SELECTION;
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new RoleplayTaskPointBlockEntity(pos, state);
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The client reports SUCCESS at once and leaves every decision to the server.
        if (level.field_9236) return class_1269.field_5812;
        // The click passes when the player is not a server player or there is no task point entity
        // at this position.
        if (!(player instanceof class_3222 serverPlayer) || !(level.method_8321(pos) instanceof RoleplayTaskPointBlockEntity point)) return class_1269.field_5811;
        if (player.method_5998(hand).method_31574(ModItems.METRO_CUSTOMIZER)) {
            // A customizer holder who fails the permission check gets no screen, but the method
            // still returns CONSUME.
            if (PermissionUtil.check(serverPlayer.method_5671(), "metromadrid.command.roleplay.admin", 2)) Packets.openRoleplayConfig(serverPlayer, point);
        } else {
            RoleplayManager.openWork(serverPlayer, point);
        }
        return class_1269.field_21466;
    }
}
