// Stand-in for org.mtr.mod.client.MinecraftClientData (the transit mod's client data, read by reflection): the
// platforms and simplified routes the stand-in game is told of through its `mtr platform` and `mtr route` lines.
// Each record's components are named as the getters the reflective calls name.
package org.mtr.mod.client;

import java.util.ArrayList;
import java.util.List;

public class MinecraftClientData {
    private static final MinecraftClientData INSTANCE = new MinecraftClientData();

    public final List<Platform> platforms = new ArrayList<>();
    public final List<SimplifiedRoute> simplifiedRoutes = new ArrayList<>();

    public static MinecraftClientData getInstance() { return INSTANCE; }

    /** A platform: its id, its name (e.g. "2") and the name of its station. */
    public record Platform(long getId, String getName, String getStationName) {}

    /** A route and the platforms it calls at, in order. */
    public record SimplifiedRoute(long getId, List<SimplifiedRoutePlatform> getPlatforms) {}

    /** One call of a route: the platform, its station's name and the destination shown there ("" when none is set). */
    public record SimplifiedRoutePlatform(long getPlatformId, String getStationName, String getDestination) {}
}
