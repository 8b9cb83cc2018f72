/*
 * Holds the editable data of one station: the lines that serve it, manual links and their styles
 * keyed by the other station's id, an optional manual X/Z position, a maintenance flag with a note
 * and a start time, and an optional spawn point. Legacy single-line data is folded into the line
 * list lazily, the first time getLines runs while the list is empty. Getters substitute defaults
 * for null fields, so a partly filled object still reads as empty strings, empty collections, zero
 * coordinates and the default colour.
 */
package com.ralletix.metro.group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Metadatos de una estación.
 * Varias líneas de metro pueden pasar por la misma estación: se almacenan
 * como una lista de {@link StationLine}. Los campos antiguos ({@code lineName},
 * {@code color}) se mantienen para migrar datos guardados en el formato anterior.
 */
public class StationMetadata {
    /**
     * Legacy single line name; it is set to null once it has been migrated or replaced by
     * setLines.
     */
    @Deprecated
    private String lineName = "";
    @Deprecated
    private String color = "#ffd159";

    private List<StationLine> lines = new ArrayList<>();
    /**
     * Ids of stations linked by hand. Each may have a matching entry in linkStyles, which addLink
     * and removeLink keep in step.
     */
    private Set<String> manualLinks = new HashSet<>();
    private Map<String, StationLinkStyle> linkStyles = new HashMap<>();
    /**
     * The manual position counts only when both coordinates are set; setManualPosition keeps them
     * null or non-null together.
     */
    private Double manualX;
    private Double manualZ;
    private boolean maintenance = false;
    private String maintenanceNote = "";
    private long maintenanceSince = 0L;

    /**
     * The spawn counts as set only when the dimension is non-blank and all five numbers are
     * non-null, as hasSpawn checks.
     */
    private String spawnDimension = "";
    private Double spawnX;
    private Double spawnY;
    private Double spawnZ;
    private Float spawnYaw;
    private Float spawnPitch;

    /** Línea del metro con su propio color. */
    public static class StationLine {
        private String name = "";
        private String color = "#ffd159";

        public StationLine() {}

        /**
         * A null name becomes empty, and a null or blank colour falls back to the default, so the
         * constructor and setters never store a missing value.
         */
        public StationLine(String name, String color) {
            this.name = name != null ? name : "";
            this.color = color != null && !color.isBlank() ? color : "#ffd159";
        }

        public String getName() { return name != null ? name : ""; }
        public void setName(String name) { this.name = name != null ? name : ""; }

        public String getColor() { return color != null ? color : "#ffd159"; }
        public void setColor(String color) { this.color = color != null && !color.isBlank() ? color : "#ffd159"; }
    }

    /**
     * Style of one manual link: the line name and colour to draw it with, defaulting the same way
     * as StationLine.
     */
    public static class StationLinkStyle {
        private String line = "";
        private String color = "#ffd159";

        public String getLine() { return line != null ? line : ""; }
        public void setLine(String line) { this.line = line != null ? line : ""; }

        public String getColor() { return color != null ? color : "#ffd159"; }
        public void setColor(String color) { this.color = color != null && !color.isBlank() ? color : "#ffd159"; }
    }

    /**
     * Runs the legacy migration first so that old data shows up as one line, then returns the live
     * list, so changes to it change the station. A null list is replaced by a new empty one.
     */
    public List<StationLine> getLines() {
        migrateLegacy();
        if (lines == null) {
            lines = new ArrayList<>();
        }
        return lines;
    }

    /**
     * Copies the given list so that later edits to the caller's list don't leak in. It nulls the
     * legacy fields so migrateLegacy can never add the old line on top of the new ones.
     */
    public void setLines(List<StationLine> newLines) {
        this.lines = newLines != null ? new ArrayList<>(newLines) : new ArrayList<>();
        this.lineName = null;
        this.color = null;
    }

    /**
     * Goes through getLines so any pending legacy line is migrated first. For example, with a
     * legacy name set and an empty list, the legacy line ends up at index 0 and the new one at 1.
     */
    public void addLine(String name, String color) {
        getLines().add(new StationLine(name, color));
    }

    /**
     * Indexes outside 0..size-1 are ignored silently instead of throwing.
     */
    public void removeLine(int index) {
        if (index < 0) {
            return;
        }
        List<StationLine> current = getLines();
        if (index >= current.size()) {
            return;
        }
        current.remove(index);
    }

    /**
     * Creates the set lazily if it is null; the returned set is live.
     */
    public Set<String> getManualLinks() {
        if (manualLinks == null) {
            manualLinks = new HashSet<>();
        }
        return manualLinks;
    }

    public Map<String, StationLinkStyle> getLinkStyles() {
        if (linkStyles == null) {
            linkStyles = new HashMap<>();
        }
        return linkStyles;
    }

    public StationLinkStyle getLinkStyle(String otherStationId) {
        if (otherStationId == null) return null;
        return getLinkStyles().get(otherStationId);
    }

    /**
     * Null or blank ids are ignored. Calling again with the same id keeps a single entry in the
     * set and overwrites its style.
     */
    public void addLink(String otherStationId, String lineName, String color) {
        if (otherStationId == null || otherStationId.isBlank()) return;
        getManualLinks().add(otherStationId);
        setLinkStyle(otherStationId, lineName, color);
    }

    public void removeLink(String otherStationId) {
        if (otherStationId == null) return;
        getManualLinks().remove(otherStationId);
        removeLinkStyle(otherStationId);
    }

    /**
     * Replaces any earlier style for the id with a new object. A null name becomes empty and a
     * null or blank colour becomes the default, through the style setters.
     */
    public void setLinkStyle(String otherStationId, String lineName, String color) {
        if (otherStationId == null) return;
        StationLinkStyle style = new StationLinkStyle();
        style.setLine(lineName);
        style.setColor(color);
        getLinkStyles().put(otherStationId, style);
    }

    /**
     * Reads the field directly, so removing from a map that doesn't exist yet never creates one.
     */
    public void removeLinkStyle(String otherStationId) {
        if (otherStationId == null || linkStyles == null) return;
        linkStyles.remove(otherStationId);
    }

    public Double getManualX() { return manualX; }
    public Double getManualZ() { return manualZ; }

    /**
     * Sets both coordinates or neither: if either argument is null, both are cleared, so a
     * half-set position never exists.
     */
    public void setManualPosition(Double x, Double z) {
        if (x == null || z == null) {
            this.manualX = null;
            this.manualZ = null;
        } else {
            this.manualX = x;
            this.manualZ = z;
        }
    }

    public boolean hasManualPosition() {
        return manualX != null && manualZ != null;
    }

    public boolean hasSpawn() {
        return spawnDimension != null && !spawnDimension.isBlank()
                && spawnX != null && spawnY != null && spawnZ != null
                && spawnYaw != null && spawnPitch != null;
    }

    /**
     * Because the arguments are primitives, every coordinate and angle becomes non-null here. Only
     * an empty or blank dimension can still leave hasSpawn false afterwards.
     */
    public void setSpawn(String dimension, double x, double y, double z, float yaw, float pitch) {
        this.spawnDimension = dimension != null ? dimension : "";
        this.spawnX = x;
        this.spawnY = y;
        this.spawnZ = z;
        this.spawnYaw = yaw;
        this.spawnPitch = pitch;
    }

    public void clearSpawn() {
        this.spawnDimension = "";
        this.spawnX = null;
        this.spawnY = null;
        this.spawnZ = null;
        this.spawnYaw = null;
        this.spawnPitch = null;
    }

    /**
     * Unset values read as an empty string or zero, so check hasSpawn before using them as a
     * location.
     */
    public String getSpawnDimension() { return spawnDimension != null ? spawnDimension : ""; }
    public double getSpawnX() { return spawnX != null ? spawnX : 0.0; }
    public double getSpawnY() { return spawnY != null ? spawnY : 0.0; }
    public double getSpawnZ() { return spawnZ != null ? spawnZ : 0.0; }
    public float getSpawnYaw() { return spawnYaw != null ? spawnYaw : 0.0f; }
    public float getSpawnPitch() { return spawnPitch != null ? spawnPitch : 0.0f; }

    public boolean isMaintenance() { return maintenance; }
    public void setMaintenance(boolean maintenance) { this.maintenance = maintenance; }

    public String getMaintenanceNote() { return maintenanceNote != null ? maintenanceNote : ""; }
    public void setMaintenanceNote(String maintenanceNote) { this.maintenanceNote = maintenanceNote != null ? maintenanceNote : ""; }

    public long getMaintenanceSince() { return maintenanceSince; }
    public void setMaintenanceSince(long maintenanceSince) { this.maintenanceSince = maintenanceSince; }

    /** Migra el formato plano antiguo (una sola línea + color) a la lista de líneas. */
    private void migrateLegacy() {
        // Does nothing when lines already exist, so a non-empty list takes precedence over the
        // legacy fields.
        if (lines != null && !lines.isEmpty()) {
            return;
        }
        if (lineName != null && !lineName.isBlank()) {
            String legacyName = lineName;
            String legacyColor = color;
            // The legacy fields are cleared before addLine because addLine calls getLines, which
            // calls this method again. With them cleared, that nested call returns without adding
            // the line a second time.
            lineName = null;
            color = null;
            addLine(legacyName, legacyColor);
        }
    }
}
