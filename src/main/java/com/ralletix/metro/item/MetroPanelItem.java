package com.ralletix.metro.item;

import com.ralletix.metro.blockentity.ControlledDoorBlockEntity;
import com.ralletix.metro.blockentity.LightBlockEntity;
import com.ralletix.metro.blockentity.RedstoneBlockEntity;
import com.ralletix.metro.networking.Packets;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_3222;

/** El panel no coloca bloque: abre la interfaz del panel. */
public class MetroPanelItem extends class_1792 {

    public MetroPanelItem(class_1792.class_1793 props) {
        super(props);
    }

    @Override
    public class_1269 method_7884(class_1838 ctx) {
        class_1937 level = ctx.method_8045();
        // On the client nothing opens, but it returns the same result as the branches that open a
        // screen.
        if (level.method_8608()) return class_1269.field_5812;

        // Sobre un bloque con estación y grupo asignados abre el control de ese grupo
        if (ctx.method_8036() instanceof class_3222 sp) {
            class_2338 pos = ctx.method_8037();
            class_2586 be = level.method_8321(pos);
            if (be instanceof LightBlockEntity lb && !lb.getStationId().isEmpty() && !lb.getGroupId().isEmpty()) {
                Packets.openGroupControlFor(sp, lb.getStationId(), lb.getGroupId());
                return class_1269.field_5812;
            }
            if (be instanceof RedstoneBlockEntity rb && !rb.getStationId().isEmpty() && !rb.getGroupId().isEmpty()) {
                Packets.openGroupControlFor(sp, rb.getStationId(), rb.getGroupId());
                return class_1269.field_5812;
            }
            // The three types are tried in order and the first match with both ids set wins.
            if (be instanceof ControlledDoorBlockEntity door
                    && !door.getStationId().isEmpty() && !door.getGroupId().isEmpty()) {
                Packets.openGroupControlFor(sp, door.getStationId(), door.getGroupId());
                return class_1269.field_5812;
            }
            // Any other block opens the general panel, as use in the air does: the client has
            // already answered field_5812, so no use of the item follows.
            Packets.openPanelFor(sp);
            return class_1269.field_5812;
        }
        return class_1269.field_5811;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // This path always opens the general panel with no station or group, and only for the
        // server-side player.
        if (!level.method_8608() && player instanceof class_3222 sp) {
            Packets.openPanelFor(sp);
        }
        return class_1271.method_29237(stack, level.method_8608());
    }
}
