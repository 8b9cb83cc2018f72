/*
 * Defines a marker block without a block entity whose KIND property names the roleplay objective
 * it stands for. The six kinds run from trash to emergency cabinet. The block has a low outline
 * and no collision. Every server-side right-click by a server player, whatever the held item, is
 * passed with the position and hand to RoleplayManager.interactMarker.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.roleplay.RoleplayManager;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class RoleplayWorkMarkerBlock extends class_2248 {
    public enum ObjectiveKind implements class_3542 {
        TRASH("trash"),
        RAIL_GAP("rail_gap"),
        CABLE_TERMINAL("cable_terminal"),
        SIGNAL_PANEL("signal_panel"),
        PASSENGER_POINT("passenger_point"),
        EMERGENCY_CABINET("emergency_cabinet");

        private final String serializedName;

        ObjectiveKind(String serializedName) {
            this.serializedName = serializedName;
        }

        @Override
        public String method_15434() {
            return serializedName;
        }
    }

    /**
     * The constructor makes TRASH the default. Each kind's serialized name is the value stored in
     * the block state.
     */
    public static final class_2754<ObjectiveKind> KIND = class_2754.method_11850("kind", ObjectiveKind.class);
    /**
     * The outline spans 3 to 13 on X and Z and rises from the floor to 13 on Y, so it is 10 pixels
     * wide and 13 tall.
     */
    private static final class_265 SHAPE = method_9541(3, 0, 3, 13, 13, 13);

    public RoleplayWorkMarkerBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(KIND, ObjectiveKind.TRASH));
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) { return SHAPE; }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) { return class_259.method_1073(); }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // The client returns SUCCESS without acting, and the server decides.
        if (level.field_9236) return class_1269.field_5812;
        // A player that is not a server player is ignored, yet CONSUME is still returned below.
        if (player instanceof class_3222 serverPlayer) RoleplayManager.interactMarker(serverPlayer, pos, hand);
        return class_1269.field_21466;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // KIND must be registered here, or setting it on the default state in the constructor
        // would find no such property.
        builder.method_11667(KIND);
    }
}
