/*
 * Runs a client-side panel where the player sets a signal's aspect, route and power and sends them
 * with the task id through ClientPackets.submitSignalCalibration. The constructor clamps the
 * target values, and the header shows them with the target block's coordinates. Both cycle buttons
 * start one step past the target, so the player always has to change them. The slider snaps its
 * 0..1 position to powers 20..100 in steps of 10. Nothing here compares the choice with the
 * target; the chosen values are sent as they are.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RoleplaySignalCalibrationScreen extends class_437 {
    /**
     * Indices 0..2 and 0..1 here are the only valid aspect and route values, and the constructor
     * clamps the targets into them so that render can index these arrays without going out of
     * bounds.
     */
    private static final String[] ASPECTS = {"Rojo", "Amarillo", "Verde"};
    private static final String[] ROUTES = {"Recta", "Desvío"};

    private final String taskId;
    private final class_2338 target;
    private final int targetAspect;
    private final int targetRoute;
    private final int targetPower;

    private int selectedAspect;
    private int selectedRoute;
    private PowerSlider powerSlider;

    public RoleplaySignalCalibrationScreen(String taskId, class_2338 target, int targetAspect, int targetRoute, int targetPower) {
        super(class_2561.method_43470("Calibración de señalización"));
        this.taskId = taskId;
        this.target = target;
        // Clamped to the ranges shown: an aspect of 5 becomes 2 and -1 becomes 0; a power of 150
        // becomes 100 and 5 becomes 20.
        this.targetAspect = Math.max(0, Math.min(2, targetAspect));
        this.targetRoute = Math.max(0, Math.min(1, targetRoute));
        this.targetPower = Math.max(20, Math.min(100, targetPower));
        // Starts one step after the target and wraps around, so target 2 (Verde) starts at 0
        // (Rojo); the initial selection never equals the target.
        this.selectedAspect = (this.targetAspect + 1) % ASPECTS.length;
        this.selectedRoute = (this.targetRoute + 1) % ROUTES.length;
    }

    @Override
    protected void method_25426() {
        int x = this.field_22789 / 2 - 110;
        // Each press moves to the next aspect cyclically and relabels the same button, so the
        // label always matches selectedAspect.
        this.method_37063(class_4185.method_46430(aspectLabel(), button -> {
            selectedAspect = (selectedAspect + 1) % ASPECTS.length;
            button.method_25355(aspectLabel());
        }).method_46434(x, this.field_22790 / 2 - 22, 105, 20).method_46431());
        this.method_37063(class_4185.method_46430(routeLabel(), button -> {
            selectedRoute = (selectedRoute + 1) % ROUTES.length;
            button.method_25355(routeLabel());
        }).method_46434(x + 115, this.field_22790 / 2 - 22, 105, 20).method_46431());
        // The start value 0.4 gives round(3.2) = 3 steps, which is 50% power.
        powerSlider = this.method_37063(new PowerSlider(x, this.field_22790 / 2 + 8, 220, 20, 0.4));
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Aplicar calibración"), button -> {
            // The slider is read only at submit time; its apply hook just refreshes the label.
            ClientPackets.submitSignalCalibration(taskId, selectedAspect, selectedRoute, powerSlider.power());
            method_25419();
        }).method_46434(this.field_22789 / 2 - 70, this.field_22790 / 2 + 42, 140, 20).method_46431());
    }

    private class_2561 aspectLabel() { return class_2561.method_43470("Aspecto: " + ASPECTS[selectedAspect]); }
    private class_2561 routeLabel() { return class_2561.method_43470("Ruta: " + ROUTES[selectedRoute]); }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        this.method_25420(graphics);
        graphics.method_25300(field_22793, "PANEL TÉCNICO DE SEÑALIZACIÓN", this.field_22789 / 2, this.field_22790 / 2 - 78, 0xffd159);
        graphics.method_25300(field_22793, "Objetivo: " + ASPECTS[targetAspect] + " · " + ROUTES[targetRoute] + " · " + targetPower + "%", this.field_22789 / 2, this.field_22790 / 2 - 56, 0xffffff);
        graphics.method_25300(field_22793, "Bloque: X " + target.method_10263() + " Y " + target.method_10264() + " Z " + target.method_10260(), this.field_22789 / 2, this.field_22790 / 2 - 42, 0x999999);
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    /**
     * Returning false keeps the game running behind the screen.
     */
    @Override
    public boolean method_25421() { return false; }

    @Environment(EnvType.CLIENT)
    private static final class PowerSlider extends class_357 {
        PowerSlider(int x, int y, int width, int height, double value) {
            // The slider is built with an empty label and relabelled at once, so the power text
            // shows from the first frame.
            super(x, y, width, height, class_2561.method_43473(), value);
            method_25346();
        }
        /**
         * Scales the 0..1 slider value to 0..8, rounds it, then maps it as 20 + steps*10: 0 gives
         * 20, 0.4 gives 50 and 1.0 gives 100, for nine possible values.
         */
        int power() { return 20 + (int) Math.round(field_22753 * 8.0) * 10; }
        @Override protected void method_25346() { method_25355(class_2561.method_43470("Potencia: " + power() + "%")); }
        @Override protected void method_25344() { method_25346(); }
    }
}
