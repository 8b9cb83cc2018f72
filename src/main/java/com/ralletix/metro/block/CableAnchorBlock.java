/*
 * Defines a small anchor block whose state holds a cable style, a cable length and an up/down
 * vertical mode, and which owns a CableAnchorBlockEntity ticked on the server. Using it with the
 * metro customizer in the main hand sends the server player a packet that opens the configuration
 * screen. The packet is seeded with the anchor's position, style and vertical mode; cable length
 * is not part of it.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.blockentity.CableAnchorBlockEntity;
import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_2758;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class CableAnchorBlock extends class_2248 implements class_2343 {
    public static final int MAX_STYLE = 2;
    public static final int MAX_CABLE_LENGTH = 32;
    /**
     * Both ranges are inclusive, so STYLE takes 0 to 2 and CABLE_LENGTH 0 to 32; no other values
     * can be stored in the state.
     */
    public static final class_2758 STYLE = class_2758.method_11867("style", 0, MAX_STYLE);
    public static final class_2758 CABLE_LENGTH = class_2758.method_11867("cable_length", 0, MAX_CABLE_LENGTH);
    public static final class_2754<VerticalMode> VERTICAL_MODE = class_2754.method_11850("vertical_mode", VerticalMode.class);
    /**
     * A 6-unit cube centred in the block (5 to 11 of 16 on each axis), returned as the outline
     * shape.
     */
    private static final class_265 SHAPE = class_2248.method_9541(5.0, 5.0, 5.0, 11.0, 11.0, 11.0);

    public CableAnchorBlock(class_4970.class_2251 properties) {
        super(properties);
        this.method_9590(this.field_10647.method_11664().method_11657(STYLE, 0).method_11657(CABLE_LENGTH, 0).method_11657(VERTICAL_MODE, VerticalMode.UP));
    }

    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(STYLE, CABLE_LENGTH, VERTICAL_MODE);
    }

    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return SHAPE;
    }

    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    @Nullable
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new CableAnchorBlockEntity(pos, state);
    }

    @Nullable
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Client worlds get no ticker. On the server the ticker does not check the requested type
        // and calls serverTick on whatever CableAnchorBlockEntity it receives.
        if (level.field_9236) {
            return null;
        } else {
            return (lvl, pos, st, be) -> {
                if (be instanceof CableAnchorBlockEntity) {
                    CableAnchorBlockEntity cableAnchor = (CableAnchorBlockEntity)be;
                    cableAnchor.serverTick();
                }

            };
        }
    }

    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The client reports success without checking the held item; the server decides the real
        // outcome.
        if (level.field_9236) {
            return class_1269.field_5812;
        } else if (hand != class_1268.field_5808) {
            return class_1269.field_5811;
        } else if (!player.method_6047().method_31574(ModItems.METRO_CUSTOMIZER)) {
            return class_1269.field_5811;
        } else {
            // Only a server player can be sent the packet; any other player falls through to
            // success without opening anything.
            if (player instanceof class_3222) {
                class_3222 serverPlayer = (class_3222)player;
                Packets.openCableAnchorConfigFor(serverPlayer, pos, state.method_11654(STYLE), state.method_11654(VERTICAL_MODE));
                return class_1269.field_21466;
            }

            return class_1269.field_5812;
        }
    }

    /**
     * These names are the strings stored for this property in block states, so renaming them
     * changes how saved states are read back.
     */
    public static enum VerticalMode implements class_3542 {
        UP("up"),
        DOWN("down");

        private final String name;

        private VerticalMode(String name) {
            this.name = name;
        }

        public String method_15434() {
            return this.name;
        }
    }
}
