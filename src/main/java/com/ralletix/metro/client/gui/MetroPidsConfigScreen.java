/*
 * Lets the player bind a block position to one platform, chosen from a list read once at
 * construction through reflection from another mod's client data. The chosen platform id is then
 * sent for that position. The list is sorted and fixed for the life of the screen, and only
 * selectedIndex changes, through the arrow buttons or the mouse wheel. Each change rebuilds the
 * widgets so that the middle label and the enabled states follow it. With no platforms, navigation
 * and saving are disabled and a warning is drawn in place of the counter.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class MetroPidsConfigScreen extends class_437 {
    private final class_2338 pos;
    /**
     * Unmodifiable and sorted by station, then by platform name; empty when the reflected data
     * can't be read.
     */
    private final List<PlatformEntry> platforms;
    /**
     * Index into platforms: 0 for an empty list, otherwise kept within 0 to size - 1 by floorMod.
     */
    private int selectedIndex;

    public MetroPidsConfigScreen(class_2338 pos, long selectedPlatformId) {
        super(class_2561.method_43470("Configurar PIDS Railway Vision"));
        this.pos = pos;
        this.platforms = loadMtrPlatforms();
        // Must run after platforms is loaded, because it searches that list.
        this.selectedIndex = findSelected(selectedPlatformId);
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        int centerX = this.field_22789 / 2;
        int y = this.field_22790 / 2 - 34;

        class_4185 previous = class_4185.method_46430(class_2561.method_43470("<"), button -> {
            if (!this.platforms.isEmpty()) {
                // Steps back with wraparound, e.g. index 0 of 5 becomes 4.
                this.selectedIndex = Math.floorMod(this.selectedIndex - 1, this.platforms.size());
            }
            // Rebuilds every widget so the middle label shows the new platform.
            this.method_25426();
        }).method_46434(centerX - 150, y, 28, 20).method_46431();
        previous.field_22763 = !this.platforms.isEmpty();
        this.method_37063(previous);

        // This button is inactive and does nothing; it serves only as the label for the current
        // platform.
        class_4185 selected = class_4185.method_46430(this.selectedLabel(), button -> {}).method_46434(centerX - 116, y, 232, 20).method_46431();
        selected.field_22763 = false;
        this.method_37063(selected);

        class_4185 next = class_4185.method_46430(class_2561.method_43470(">"), button -> {
            if (!this.platforms.isEmpty()) {
                this.selectedIndex = Math.floorMod(this.selectedIndex + 1, this.platforms.size());
            }
            this.method_25426();
        }).method_46434(centerX + 122, y, 28, 20).method_46431();
        next.field_22763 = !this.platforms.isEmpty();
        this.method_37063(next);

        class_4185 save = class_4185.method_46430(class_2561.method_43470("Guardar"), button -> {
            if (!this.platforms.isEmpty()) {
                // Sends the selected platform id for this block position and then closes; the
                // emptiness check keeps the get call within range.
                ClientPackets.updateMetroPids(this.pos, this.platforms.get(this.selectedIndex).id());
                this.method_25419();
            }
        }).method_46434(centerX - 150, y + 36, 146, 20).method_46431();
        save.field_22763 = !this.platforms.isEmpty();
        this.method_37063(save);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> this.method_25419())
                .method_46434(centerX + 4, y + 36, 146, 20)
                .method_46431());
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double amount) {
        // With an empty list or zero scroll, the default scroll handling runs instead.
        if (this.platforms.isEmpty() || amount == 0.0D) {
            return super.method_25401(mouseX, mouseY, amount);
        }
        // Scrolling up (positive amount) moves back and scrolling down moves forward, wrapping at
        // both ends, e.g. index 2 of 3 scrolled down becomes 0.
        this.selectedIndex = Math.floorMod(this.selectedIndex + (amount > 0.0D ? -1 : 1), this.platforms.size());
        this.method_25426();
        return true;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float tickDelta) {
        this.method_25420(context);
        // Text is drawn after the widgets so it appears on top of them.
        super.method_25394(context, mouseX, mouseY, tickDelta);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 80, 0xFFFFFF);
        context.method_25300(this.field_22793, "Selecciona directamente un and\u00e9n de la red MTR", this.field_22789 / 2, this.field_22790 / 2 - 61, 0xAFC7D8);
        if (this.platforms.isEmpty()) {
            context.method_25300(this.field_22793, "MTR todav\u00eda no ha cargado estaciones y andenes", this.field_22789 / 2, this.field_22790 / 2 + 34, 0xFF7777);
        } else {
            // Shown counting from one, e.g. index 0 of 12 as "1 / 12".
            context.method_25300(this.field_22793, (this.selectedIndex + 1) + " / " + this.platforms.size(), this.field_22789 / 2, this.field_22790 / 2 + 34, 0x92D7A5);
        }
    }

    private class_2561 selectedLabel() {
        if (this.platforms.isEmpty()) return class_2561.method_43470("Sin andenes MTR disponibles");
        // Clamps the index into range before reading.
        PlatformEntry entry = this.platforms.get(Math.max(0, Math.min(this.selectedIndex, this.platforms.size() - 1)));
        return class_2561.method_43470(entry.station() + " | Andén " + entry.platform());
    }

    private int findSelected(long selectedPlatformId) {
        for (int index = 0; index < this.platforms.size(); index++) {
            if (this.platforms.get(index).id() == selectedPlatformId) return index;
        }
        // An unknown id, or an empty list, falls back to the first entry.
        return 0;
    }

    private static List<PlatformEntry> loadMtrPlatforms() {
        List<PlatformEntry> result = new ArrayList<>();
        try {
            // The class is looked up by name so this screen still opens without it. Any reflective
            // or linkage failure stops loading quietly and keeps the entries read so far.
            Class<?> clientData = Class.forName("org.mtr.mod.client.MinecraftClientData");
            Object data = clientData.getMethod("getInstance").invoke(null);
            Object set = clientData.getField("platforms").get(data);
            for (Object raw : (Iterable<?>) set) {
                Class<?> type = raw.getClass();
                // Each platform object must expose getId, getStationName and getName, and getId
                // must return a Number.
                long id = ((Number) type.getMethod("getId").invoke(raw)).longValue();
                String station = clean(String.valueOf(type.getMethod("getStationName").invoke(raw)), "Estación sin nombre");
                String platform = clean(String.valueOf(type.getMethod("getName").invoke(raw)), Long.toString(id));
                result.add(new PlatformEntry(id, station, platform));
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
        }
        // Sorts case-insensitively by station, then by platform, so the arrows step through the
        // list in alphabetical order.
        result.sort(Comparator.comparing(PlatformEntry::station, String.CASE_INSENSITIVE_ORDER)
                .thenComparing(PlatformEntry::platform, String.CASE_INSENSITIVE_ORDER));
        // Returns an unmodifiable copy, so the index range set here can't change later.
        return List.copyOf(result);
    }

    private static String clean(String value, String fallback) {
        String clean = value == null ? "" : value.trim();
        // String.valueOf turns a null result into the text "null", so that text counts as blank,
        // e.g. a null platform name with id 42 becomes "42".
        return clean.isEmpty() || clean.equalsIgnoreCase("null") ? fallback : clean;
    }

    @Environment(EnvType.CLIENT)
    private record PlatformEntry(long id, String station, String platform) {}
}
