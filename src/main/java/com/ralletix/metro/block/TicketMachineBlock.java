/*
 * Defines a ticket machine block with a horizontal facing and a two-value style. Its outline and
 * collision shape are built from a north-facing box and rotated to the current facing.
 * Right-clicking with the metro customizer flips the style on the server and reports the new style
 * in the action bar. Any other right-click on the server by a server player calls
 * Packets.openTicketMachine for that position. Both paths return SUCCESS on the client and CONSUME
 * on the server.
 */
package com.ralletix.metro.block;

import com.ralletix.metro.networking.Packets;
import com.ralletix.metro.registry.ModItems;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2415;
import net.minecraft.class_2470;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;

public class TicketMachineBlock extends class_2248 {
    public static final class_2753 FACING = class_2741.field_12481;
    /** 0 = clásica, 1 = moderna. */
    public static final class_2758 STYLE = class_2758.method_11867("style", 0, 1);

    /**
     * Both boxes are 28.8 pixels, or 1.8 blocks, tall, so the shape reaches into the block above.
     * The classic footprint is 14 by 14, while the modern one is 14 wide but only 8 deep along Z.
     */
    private static final class_265 CLASSIC_NORTH = method_9541(1, 0, 1, 15, 28.8, 15);
    private static final class_265 MODERN_NORTH = method_9541(1, 0, 4, 15, 28.8, 12);

    public TicketMachineBlock(class_4970.class_2251 properties) {
        super(properties);
        method_9590(field_10647.method_11664().method_11657(FACING, class_2350.field_11043).method_11657(STYLE, 0));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // Faces opposite the player's horizontal facing, so the front turns toward the placer.
        return method_9564().method_11657(FACING, context.method_8042().method_10153());
    }

    @Override
    public class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state.method_11657(FACING, rotation.method_10503(state.method_11654(FACING)));
    }

    @Override
    public class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state.method_26186(mirror.method_10345(state.method_11654(FACING)));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING, STYLE);
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // STYLE is limited to 0 and 1, so 0 selects the classic box and 1 the modern one.
        var north = state.method_11654(STYLE) == 0 ? CLASSIC_NORTH : MODERN_NORTH;
        return rotateNorthShape(north, state.method_11654(FACING));
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Collision equals the outline, so unlike the marker blocks the machine is solid.
        return method_9530(state, level, pos, context);
    }

    /**
     * Rotates each box of a north-facing shape about the block centre and unions the results, and
     * north falls through unchanged. For the modern box (X 1/16 to 15/16, Z 4/16 to 12/16), east
     * gives X 4/16 to 12/16 and Z 1/16 to 15/16, so the narrow depth follows the facing.
     */
    private static class_265 rotateNorthShape(class_265 shape, class_2350 facing) {
        class_265 rotated = class_259.method_1073();
        for (class_238 box : shape.method_1090()) {
            class_238 next = switch (facing) {
                case field_11034 -> new class_238(1.0 - box.field_1324, box.field_1322, box.field_1323, 1.0 - box.field_1321, box.field_1325, box.field_1320);
                // South mirrors both X and Z, which leaves these centred boxes as they were.
                case field_11035 -> new class_238(1.0 - box.field_1320, box.field_1322, 1.0 - box.field_1324, 1.0 - box.field_1323, box.field_1325, 1.0 - box.field_1321);
                case field_11039 -> new class_238(box.field_1321, box.field_1322, 1.0 - box.field_1320, box.field_1324, box.field_1325, 1.0 - box.field_1323);
                default -> box;
            };
            // The union starts from the empty shape, so a shape with no boxes stays empty.
            rotated = class_259.method_1084(rotated, class_259.method_1078(next));
        }
        return rotated;
    }

    @Override
    public class_1269 method_9534(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Con el customizador, alterna estilo (click derecho). Sin él abre la GUI de la máquina.
        if (player.method_5998(hand).method_31574(ModItems.METRO_CUSTOMIZER)) {
            if (!level.field_9236) {
                // 1 minus the style toggles between the two values, so classic 0 becomes modern 1
                // and modern 1 becomes classic 0.
                int next = 1 - state.method_11654(STYLE);
                // Flag 3 notifies neighbours and sends the new state to clients.
                level.method_8652(pos, state.method_11657(STYLE, next), 3);
                player.method_7353(class_2561.method_43470(
                        next == 0 ? "§bMáquina clásica" : "§bMáquina moderna"), true);
            }
            // Returning here keeps a customizer click from also opening the machine screen.
            return class_1269.method_29236(level.field_9236);
        }
        if (!level.field_9236 && player instanceof class_3222 serverPlayer) {
            // The screen is requested only on the server and only for a server player. The client
            // still gets SUCCESS from the return below.
            Packets.openTicketMachine(serverPlayer, pos);
        }
        return class_1269.method_29236(level.field_9236);
    }
}
