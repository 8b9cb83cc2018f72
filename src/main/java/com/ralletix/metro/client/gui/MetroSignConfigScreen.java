/*
 * Configures a sign item held in one hand. Depending on the sign kind and a Metro/Cercanías style
 * toggle, the player picks either a line from a flat list, or a station followed by one of that
 * station's lines and a platform. Every choice is stored as an index into the lists passed in:
 * uniqueLines, stations, and the current station's lines. Each button changes an index or a flag
 * and then rebuilds the whole widget set, which recomputes labels, enabled states and which rows
 * appear. Apply turns the indices into a Selection through currentSelection and sends it with the
 * kind, hand and style before closing.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;
import com.ralletix.metro.sign.MetroSignKind;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class MetroSignConfigScreen extends class_437 {
    private static final int BUTTON_WIDTH = 260;
    private static final int BUTTON_HEIGHT = 20;

    private final MetroSignKind kind;
    private final boolean mainHand;
    /**
     * Never null after construction; an empty list disables its row and may disable apply.
     */
    private final List<LineEntry> uniqueLines;
    private final List<StationEntry> stations;

    /**
     * These indices point into uniqueLines, stations and the current station's lines, and every
     * reader clamps them. Changing the station resets stationLineIndex to 0, because the line list
     * changes with the station.
     */
    private int lineIndex;
    private int stationIndex;
    private int stationLineIndex;
    /**
     * Always 0, 1 or 2 after normalizePlatform; 0 means no platform.
     */
    private int platform;
    /**
     * Can only be true for kinds where supportsCercaniasStyle holds.
     */
    private boolean cercanias;

    public MetroSignConfigScreen(
            MetroSignKind kind,
            boolean mainHand,
            String selectedStation,
            String selectedLine,
            String selectedColor,
            int selectedPlatform,
            boolean selectedCercanias,
            List<LineEntry> uniqueLines,
            List<StationEntry> stations
    ) {
        super(class_2561.method_43471("gui.metromadrid.metro_sign.title"));
        this.kind = kind;
        this.mainHand = mainHand;
        this.uniqueLines = uniqueLines != null ? uniqueLines : List.of();
        this.stations = stations != null ? stations : List.of();
        this.platform = normalizePlatform(selectedPlatform);
        // A requested Cercanías style is dropped for kinds that have no style toggle.
        this.cercanias = this.supportsCercaniasStyle() && selectedCercanias;

        this.lineIndex = findLineIndex(this.uniqueLines, selectedLine, selectedColor);
        this.stationIndex = findStationIndex(this.stations, selectedStation);
        // Must come after stationIndex, because currentStationLines reads the station it points
        // at; the same name-then-colour search then runs inside that station's lines.
        this.stationLineIndex = this.findLineIndex(this.currentStationLines(), selectedLine, selectedColor);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Clears the existing widgets first, so that repeated rebuilds from the buttons don't add
        // duplicates.
        this.method_37067();

        int centerX = this.field_22789 / 2;
        int startY = this.field_22790 / 2 - 58;

        // Only kinds that support the style get the toggle, which pushes the rows below it down by
        // 34.
        if (this.kind == MetroSignKind.LINE_STRIP || this.kind == MetroSignKind.STATION_INFO) {
            class_4185 styleButton = class_4185.method_46430(this.styleLabel(), button -> {
                this.cercanias = !this.cercanias;
                // Switching style starts station selection again from the first station and its
                // first line.
                this.stationIndex = 0;
                this.stationLineIndex = 0;
                this.method_25426();
            }).method_46434(centerX - BUTTON_WIDTH / 2, startY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
            this.method_37063(styleButton);
            startY += 34;
        }

        // A line strip picks either a station (Cercanías style) or a line from the flat list
        // (Metro style).
        if (this.kind == MetroSignKind.LINE_STRIP) {
            if (this.cercanias) {
                this.addCycleRow(centerX, startY, this.stationLabel(), this::previousStation, this::nextStation, !this.stations.isEmpty());
            } else {
                this.addCycleRow(centerX, startY, this.lineLabel(), this::previousLine, this::nextLine, !this.uniqueLines.isEmpty());
            }
            startY += 34;
        } else {
            // All other kinds pick a station first; their rows are spaced 28 apart.
            this.addCycleRow(centerX, startY, this.stationLabel(), this::previousStation, this::nextStation, !this.stations.isEmpty());
            startY += 28;

            if (this.kind == MetroSignKind.CERCANIAS_STATION || this.cercanias) {
                // El estilo Cercanías no tiene selección de línea ni de andén.
            } else {
                // This row lists only the current station's lines and is inactive when that
                // station has none.
                this.addCycleRow(centerX, startY, this.stationLineLabel(), this::previousStationLine, this::nextStationLine, !this.currentStationLines().isEmpty());
                startY += 28;

                class_4185 platformButton = class_4185.method_46430(this.platformLabel(), button -> {
                    // Cycles 1 → 2 → 0 → 1, so "no platform" comes after platform 2.
                    this.platform = this.platform == 1 ? 2 : this.platform == 2 ? 0 : 1;
                    this.method_25426();
                }).method_46434(centerX - BUTTON_WIDTH / 2, startY, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
                this.method_37063(platformButton);
                startY += 34;
            }
        }

        class_4185 apply = class_4185.method_46430(class_2561.method_43471("gui.metromadrid.group_control.apply"), button -> {
            // The selection is computed at click time from the current indices.
            Selection selection = this.currentSelection();
            ClientPackets.sendUpdateMetroSignItem(
                    this.mainHand,
                    this.kind,
                    selection.stationId(),
                    selection.lineName(),
                    selection.lineColor(),
                    selection.platform(),
                    this.cercanias
            );
            this.method_25419();
        }).method_46434(centerX - BUTTON_WIDTH / 2, startY, 126, BUTTON_HEIGHT).method_46431();
        // Apply stays inactive until the lists needed by the current kind and style are non-empty.
        apply.field_22763 = this.canApply();
        this.method_37063(apply);

        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"), button -> this.method_25419())
                .method_46434(centerX + 4, startY, 126, BUTTON_HEIGHT)
                .method_46431());
    }

    /**
     * Adds a back arrow, an inactive label button and a forward arrow. Each arrow runs its step
     * and then rebuilds the screen; active controls only the two arrows.
     */
    private void addCycleRow(
            int centerX,
            int y,
            class_2561 label,
            Runnable previous,
            Runnable next,
            boolean active
    ) {
        class_4185 prev = class_4185.method_46430(class_2561.method_43470("<"), button -> {
            previous.run();
            this.method_25426();
        }).method_46434(centerX - BUTTON_WIDTH / 2, y, 24, BUTTON_HEIGHT).method_46431();
        prev.field_22763 = active;
        this.method_37063(prev);

        class_4185 middle = class_4185.method_46430(label, button -> {
        }).method_46434(centerX - BUTTON_WIDTH / 2 + 28, y, BUTTON_WIDTH - 56, BUTTON_HEIGHT).method_46431();
        middle.field_22763 = false;
        this.method_37063(middle);

        class_4185 nextButton = class_4185.method_46430(class_2561.method_43470(">"), button -> {
            next.run();
            this.method_25426();
        }).method_46434(centerX + BUTTON_WIDTH / 2 - 24, y, 24, BUTTON_HEIGHT).method_46431();
        nextButton.field_22763 = active;
        this.method_37063(nextButton);
    }

    private void previousLine() {
        if (!this.uniqueLines.isEmpty()) {
            // Wraps around, e.g. index 0 of 4 becomes 3.
            this.lineIndex = Math.floorMod(this.lineIndex - 1, this.uniqueLines.size());
        }
    }

    private void nextLine() {
        if (!this.uniqueLines.isEmpty()) {
            this.lineIndex = Math.floorMod(this.lineIndex + 1, this.uniqueLines.size());
        }
    }

    private void previousStation() {
        if (!this.stations.isEmpty()) {
            this.stationIndex = Math.floorMod(this.stationIndex - 1, this.stations.size());
            // A new station means a new line list, so the line choice restarts at its first entry.
            this.stationLineIndex = 0;
        }
    }

    private void nextStation() {
        if (!this.stations.isEmpty()) {
            this.stationIndex = Math.floorMod(this.stationIndex + 1, this.stations.size());
            this.stationLineIndex = 0;
        }
    }

    private void previousStationLine() {
        List<LineEntry> lines = this.currentStationLines();
        if (!lines.isEmpty()) {
            this.stationLineIndex = Math.floorMod(this.stationLineIndex - 1, lines.size());
        }
    }

    private void nextStationLine() {
        List<LineEntry> lines = this.currentStationLines();
        if (!lines.isEmpty()) {
            this.stationLineIndex = Math.floorMod(this.stationLineIndex + 1, lines.size());
        }
    }

    private class_2561 lineLabel() {
        if (this.uniqueLines.isEmpty()) {
            return class_2561.method_43471("gui.metromadrid.metro_sign.no_lines");
        }
        // Clamps the index into range before reading.
        LineEntry line = this.uniqueLines.get(Math.max(0, Math.min(this.lineIndex, this.uniqueLines.size() - 1)));
        return class_2561.method_43470(line.name() + "  " + line.color());
    }

    private class_2561 styleLabel() {
        return class_2561.method_43470("Estilo: " + (this.cercanias ? "Cercanías" : "Metro"));
    }

    private class_2561 stationLabel() {
        if (this.stations.isEmpty()) {
            return class_2561.method_43471("gui.metromadrid.metro_sign.no_stations");
        }
        // Reached only when stations is non-empty, so currentStation returns an entry here.
        return class_2561.method_43470(this.currentStation().stationId());
    }

    private class_2561 stationLineLabel() {
        List<LineEntry> lines = this.currentStationLines();
        if (lines.isEmpty()) {
            return class_2561.method_43471("gui.metromadrid.metro_sign.no_station_lines");
        }
        LineEntry line = lines.get(Math.max(0, Math.min(this.stationLineIndex, lines.size() - 1)));
        return class_2561.method_43470(line.name() + "  " + line.color());
    }

    private class_2561 platformLabel() {
        if (this.platform == 0) {
            return class_2561.method_43471("gui.metromadrid.metro_sign.platform_none");
        }
        return class_2561.method_43469("gui.metromadrid.metro_sign.platform", this.platform);
    }

    private static int normalizePlatform(int value) {
        // Keeps 0 and 2 and maps every other value to 1, e.g. 5 or -1 becomes 1.
        return value == 0 || value == 2 ? value : 1;
    }

    private boolean canApply() {
        if (this.kind == MetroSignKind.LINE_STRIP) {
            // A line strip needs stations in Cercanías style and lines in Metro style. A station
            // kind in Cercanías style needs only a station. Any other station kind also needs at
            // least one line at the chosen station.
            return this.cercanias ? !this.stations.isEmpty() : !this.uniqueLines.isEmpty();
        }
        if (this.kind == MetroSignKind.CERCANIAS_STATION || this.cercanias) {
            return !this.stations.isEmpty();
        }
        return !this.stations.isEmpty() && !this.currentStationLines().isEmpty();
    }

    private Selection currentSelection() {
        if (this.kind == MetroSignKind.LINE_STRIP) {
            if (this.cercanias) {
                StationEntry station = this.currentStation();
                // A Cercanías strip sends only a station id, with no line name, a fixed colour and
                // platform 0.
                return new Selection(station != null ? station.stationId() : "", "", "#dc241f", 0);
            }
            // A Metro strip sends no station and always platform 1. If the line list is empty, it
            // falls back to an entry with an empty name and a fixed colour.
            LineEntry line = this.uniqueLines.isEmpty()
                    ? new LineEntry("", "#ffd159")
                    : this.uniqueLines.get(Math.max(0, Math.min(this.lineIndex, this.uniqueLines.size() - 1)));
            return new Selection("", line.name(), line.color(), 1);
        }

        // Station kinds send the current station id, or empty text when there are no stations.
        StationEntry station = this.currentStation();
        if (this.kind == MetroSignKind.CERCANIAS_STATION || this.cercanias) {
            return new Selection(station != null ? station.stationId() : "", "", "#dc241f", 0);
        }

        // Metro-style station signs also send the chosen line of that station and the current
        // platform value.
        List<LineEntry> lines = this.currentStationLines();
        LineEntry line = lines.isEmpty()
                ? new LineEntry("", "#ffd159")
                : lines.get(Math.max(0, Math.min(this.stationLineIndex, lines.size() - 1)));
        return new Selection(
                station != null ? station.stationId() : "",
                line.name(),
                line.color(),
                this.platform
        );
    }

    private StationEntry currentStation() {
        // Returns null only for an empty list; otherwise the index is clamped.
        if (this.stations.isEmpty()) return null;
        return this.stations.get(Math.max(0, Math.min(this.stationIndex, this.stations.size() - 1)));
    }

    private List<LineEntry> currentStationLines() {
        StationEntry station = this.currentStation();
        // With no station, the result is an empty list, so callers can check emptiness without a
        // null check.
        return station != null ? station.lines() : List.of();
    }

    private int findStationIndex(List<StationEntry> entries, String stationId) {
        // A blank or missing id selects the first station. Matching ignores case and trims the
        // requested id, and an unmatched id also gives 0.
        if (stationId == null || stationId.isBlank()) return 0;
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).stationId().equalsIgnoreCase(stationId.trim())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Searches by name first and then by colour, ignoring case after trimming the request. For
     * example, if no entry is named "L3" but entry 2 has the requested colour, the result is 2; if
     * nothing matches, the result is 0.
     */
    private int findLineIndex(List<LineEntry> entries, String lineName, String lineColor) {
        if (entries.isEmpty()) return 0;
        String wantedName = lineName != null ? lineName.trim() : "";
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).name().equalsIgnoreCase(wantedName)) {
                return i;
            }
        }
        String wantedColor = lineColor != null ? lineColor.trim() : "";
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).color().equalsIgnoreCase(wantedColor)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.method_25420(guiGraphics);
        guiGraphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 24, 0xFFFFFF);

        // The subtitle follows the same split as the layout: Cercanías text for Cercanías strips,
        // for the Cercanías station kind and for station signs in Cercanías style.
        class_2561 subtitle = switch (this.kind) {
            case LINE_STRIP -> this.cercanias
                    ? class_2561.method_43471("gui.metromadrid.metro_sign.subtitle_cercanias")
                    : class_2561.method_43471("gui.metromadrid.metro_sign.subtitle_line");
            case CERCANIAS_STATION -> class_2561.method_43471("gui.metromadrid.metro_sign.subtitle_cercanias");
            default -> this.cercanias
                    ? class_2561.method_43471("gui.metromadrid.metro_sign.subtitle_cercanias")
                    : class_2561.method_43471("gui.metromadrid.metro_sign.subtitle_station");
        };
        guiGraphics.method_27534(this.field_22793, subtitle, this.field_22789 / 2, 38, 0xAAAAAA);

        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    public static void open(
            MetroSignKind kind,
            boolean mainHand,
            String selectedStation,
            String selectedLine,
            String selectedColor,
            int selectedPlatform,
            boolean selectedCercanias,
            List<LineEntry> uniqueLines,
            List<StationEntry> stations
    ) {
        // Copies both lists before building the screen, so later changes by the caller don't alter
        // the choices shown.
        class_310.method_1551().method_1507(new MetroSignConfigScreen(
                kind,
                mainHand,
                selectedStation,
                selectedLine,
                selectedColor,
                selectedPlatform,
                selectedCercanias,
                new ArrayList<>(uniqueLines),
                new ArrayList<>(stations)
        ));
    }

    /**
     * Returns false so the game does not pause while this screen is open.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    private boolean supportsCercaniasStyle() {
        return this.kind == MetroSignKind.LINE_STRIP || this.kind == MetroSignKind.STATION_INFO;
    }

    /**
     * Holds the values sent by apply; an empty stationId or lineName means that part does not
     * apply to the chosen kind and style.
     */
    @Environment(EnvType.CLIENT)
    private record Selection(String stationId, String lineName, String lineColor, int platform) {}

    @Environment(EnvType.CLIENT)
    public record LineEntry(String name, String color) {}

    /**
     * Pairs a station with the lines it offers; these lines feed the station-line row.
     */
    @Environment(EnvType.CLIENT)
    public record StationEntry(String stationId, List<LineEntry> lines) {}
}
