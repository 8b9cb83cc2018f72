/*
 * Shows one task offer with its title, type, reward, station and coordinates, and lets the player
 * answer it. Both buttons send the task id with true or false and then close the screen, so these
 * buttons send at most one answer each time the screen is opened.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RoleplayOfferScreen extends class_437 {
    private final String taskId;
    private final String title;
    private final String type;
    private final String stationName;
    private final int reward;
    private final class_2338 pos;

    /**
     * The parameter order differs from the field order: type comes before title, and pos before
     * stationName.
     */
    public RoleplayOfferScreen(String taskId, String type, String title, int reward, class_2338 pos, String stationName) {
        super(class_2561.method_43470("Nueva incidencia"));
        this.taskId = taskId;
        this.type = type;
        this.title = title;
        this.reward = reward;
        this.pos = pos;
        this.stationName = stationName;
    }

    @Override
    protected void method_25426() {
        // Accept sends true for this task id and closes; the decline button below sends false the
        // same way.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Aceptar"), b -> {
            ClientPackets.respondRoleplayOffer(taskId, true);
            this.method_25419();
        }).method_46434(this.field_22789 / 2 - 105, this.field_22790 / 2 + 46, 100, 20).method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Ahora no"), b -> {
            ClientPackets.respondRoleplayOffer(taskId, false);
            this.method_25419();
        }).method_46434(this.field_22789 / 2 + 5, this.field_22790 / 2 + 46, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g);
        g.method_25300(this.field_22793, "Incidencia disponible", this.field_22789 / 2, this.field_22790 / 2 - 56, 0xFFD159);
        g.method_25300(this.field_22793, title, this.field_22789 / 2, this.field_22790 / 2 - 34, 0xFFFFFF);
        // The reward is shown as a whole number followed by the euro sign.
        g.method_25300(this.field_22793, "Tipo: " + type + "   Recompensa: " + reward + "€", this.field_22789 / 2, this.field_22790 / 2 - 14, 0xBBBBBB);
        g.method_25300(this.field_22793, "Estación: " + stationName, this.field_22789 / 2, this.field_22790 / 2 + 4, 0x55FFFF);
        // pos must be non-null; its three block coordinates are shown separated by commas.
        g.method_25300(this.field_22793, "Ubicación: " + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260(), this.field_22789 / 2, this.field_22790 / 2 + 22, 0xAAAAAA);
        super.method_25394(g, mouseX, mouseY, delta);
    }

    /**
     * Returns false so the game keeps running while the offer is shown.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
