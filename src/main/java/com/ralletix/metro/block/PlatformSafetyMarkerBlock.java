/*
 * Defines a small marker block that entities can pass through, with a role (track, platform one or
 * platform two) in its state and a block entity at each position. On the server, adding the block
 * registers its position with PlatformSafetyManager. Replacing it with a different block
 * unregisters it. Placement by a server player passes the player, world and position to
 * PlatformSafetyManager.placeMarker. Right-clicking with the metro customizer only shows an
 * action-bar hint, and any other held item passes the interaction on.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.PlatformSafetyManager;
import com.ralletix.metro.blockentity.PlatformSafetyMarkerBlockEntity;
import com.ralletix.metro.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2754;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3542;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class PlatformSafetyMarkerBlock extends class_2248 implements class_2343 {
    /**
     * The role is stored in the block state, and the constructor makes TRACK the default, so a
     * freshly placed marker is TRACK until something writes this property.
     */
    public static final class_2754<Role> ROLE = class_2754.method_11850("role", Role.class);

    public PlatformSafetyMarkerBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(ROLE, Role.TRACK));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(ROLE);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new PlatformSafetyMarkerBlockEntity(pos, state);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The outline is a centred 6-pixel cube, from 5 to 11 on each axis of the 16-pixel grid.
        // The collision shape below is empty, so entities walk through the marker.
        return method_9541(5, 5, 5, 11, 11, 11);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean moved) {
        super.method_9615(state, level, pos, oldState, moved);
        // Registration runs only on the server, so the manager never sees client-side copies of
        // the block.
        if (!level.field_9236) {
            PlatformSafetyManager.register(level, pos);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean moved) {
        // The block type is compared rather than the whole state, so a change of only a property
        // such as ROLE keeps the marker registered. Unregistering also runs only on the server.
        if (!state.method_27852(newState.method_26204()) && !level.field_9236) {
            PlatformSafetyManager.unregister(level, pos);
        }
        super.method_9536(state, level, pos, newState, moved);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        // Both pattern checks are needed because placeMarker takes a server player and a server
        // world. Placement by a non-player entity, or any call on the client, skips it.
        if (!level.field_9236 && placer instanceof class_3222 player && level instanceof class_3218 serverLevel) {
            PlatformSafetyManager.placeMarker(player, serverLevel, pos);
        }
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Any held item other than the customizer returns PASS, so the click is not claimed by
        // this block.
        if (!player.method_5998(hand).method_31574(ModItems.METRO_CUSTOMIZER)) {
            return class_1269.field_5811;
        }
        // Los marcadores se configuran solo por la secuencia de colocación
        // (ver PlatformSafetyManager.placeMarker).
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(
                    class_2561.method_43470("Los marcadores se configuran al colocarlos siguiendo la secuencia"), true);
        }
        // Returns SUCCESS on the client and CONSUME on the server, so the click is claimed on both
        // sides even though only the hint is sent.
        return class_1269.method_29236(level.field_9236);
    }

    public enum Role implements class_3542 {
        TRACK("vias"),
        PLATFORM_ONE("anden_1"),
        PLATFORM_TWO("anden_2");

        private final String id;

        Role(String id) {
            this.id = id;
        }

        @Override
        public String method_15434() {
            // This id is the value name the ROLE property uses in the block state, so changing it
            // changes how stored states are read.
            return id;
        }

        /** Devuelve el rol con el id dado, o {@code null} si no existe. */
        public static Role byId(String id) {
            // Linear scan comparing the id exactly and case-sensitively. For example, "anden_2"
            // gives PLATFORM_TWO, while "ANDEN_2" or null falls through to null.
            for (Role role : values()) {
                if (role.id.equals(id)) {
                    return role;
                }
            }
            return null;
        }
    }
}
