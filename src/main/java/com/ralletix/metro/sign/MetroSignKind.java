/*
 * Lists three sign kinds with string ids; byId matches ids exactly, case included, and returns
 * LINE_STRIP for an unknown or null id.
 */
package com.ralletix.metro.sign;

public enum MetroSignKind {
    LINE_STRIP("line_strip"),
    STATION_INFO("station_info"),
    CERCANIAS_STATION("cercanias_station");

    private final String id;

    MetroSignKind(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public static MetroSignKind byId(String id) {
        for (MetroSignKind kind : values()) {
            if (kind.id.equals(id)) {
                return kind;
            }
        }
        return LINE_STRIP;
    }
}
