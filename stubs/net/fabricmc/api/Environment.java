// Stand-in for the host type net.fabricmc.api.Environment: only the members the mod uses.
package net.fabricmc.api;

public @interface Environment {
    EnvType value();
}
