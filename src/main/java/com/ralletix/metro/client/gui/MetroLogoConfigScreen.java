/*
 * Lets the player pick a logo scale from 10 to 100 on a slider and sends it for the item in the
 * chosen hand. The slider's 0–1 position and the whole-number scale are converted both ways
 * through clamp, toSliderValue and fromSliderValue. The inner slider writes into the outer
 * screen's selectedScale, and the apply button sends that field and then closes the screen.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MetroLogoConfigScreen extends class_437 {
    /**
     * Bounds used by clamp: slider position 0.0 maps to 10 and 1.0 maps to 100, and labels show
     * these as 1.0 and 10.0.
     */
    private static final int MIN_SCALE = 10;
    private static final int MAX_SCALE = 100;

    private final boolean mainHand;
    private int selectedScale;

    private MetroLogoConfigScreen(boolean mainHand, int selectedScale) {
        super(class_2561.method_43471("gui.metromadrid.metro_logo.title"));
        this.mainHand = mainHand;
        // Out-of-range input is pulled into bounds, e.g. 150 becomes 100 and 0 becomes 10.
        this.selectedScale = clamp(selectedScale);
    }

    public static void open(boolean mainHand, int selectedScale) {
        class_310.method_1551().method_1507(new MetroLogoConfigScreen(mainHand, selectedScale));
    }

    @Override
    protected void method_25426() {
        // Removes the old widgets so that a rebuild, for example after a resize, does not stack
        // duplicate widgets.
        this.method_37067();

        int centerX = this.field_22789 / 2;
        int top = this.field_22790 / 2 - 24;

        // The slider starts from the current selectedScale, so a rebuild keeps the player's
        // position.
        this.method_37063(new ScaleSlider(centerX - 110, top, 220, 20, this.selectedScale));
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.metromadrid.metro_logo.apply"), button -> {
            ClientPackets.sendUpdateMetroLogoItem(this.mainHand, this.selectedScale);
            this.method_25419();
        }).method_46434(centerX - 50, top + 34, 100, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        this.method_25420(context);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 58, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43471("gui.metromadrid.metro_logo.subtitle"), this.field_22789 / 2, this.field_22790 / 2 - 42, 0xA0A0A0);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private static int clamp(int value) {
        return Math.max(MIN_SCALE, Math.min(MAX_SCALE, value));
    }

    private static double toSliderValue(int scale) {
        // Maps a scale to the slider's 0–1 position, e.g. 55 gives (55 - 10) / 90 = 0.5.
        return (clamp(scale) - MIN_SCALE) / (double) (MAX_SCALE - MIN_SCALE);
    }

    private static int fromSliderValue(double sliderValue) {
        // Reverses toSliderValue with rounding, e.g. 0.5 gives 10 + round(45) = 55; the final
        // clamp keeps the result in range.
        return clamp(MIN_SCALE + (int) Math.round(sliderValue * (MAX_SCALE - MIN_SCALE)));
    }

    private static class_2561 labelFor(int scale) {
        // Shows a tenth of the scale with one decimal, e.g. 55 as "5.5"; Locale.ROOT keeps a
        // decimal point whatever the player's locale.
        return class_2561.method_43469("gui.metromadrid.metro_logo.scale", String.format(Locale.ROOT, "%.1f", scale / 10.0));
    }

    @Environment(EnvType.CLIENT)
    private class ScaleSlider extends class_357 {
        ScaleSlider(int x, int y, int width, int height, int scale) {
            super(x, y, width, height, labelFor(scale), toSliderValue(scale));
        }

        @Override
        protected void method_25346() {
            // Stores the new scale in the outer screen, then rebuilds the label from that stored
            // value so the two match.
            selectedScale = fromSliderValue(this.field_22753);
            this.method_25355(labelFor(selectedScale));
        }

        @Override
        protected void method_25344() {
            // Also copies the slider position into selectedScale; apply reads this field and not
            // the slider.
            selectedScale = fromSliderValue(this.field_22753);
        }
    }
}
