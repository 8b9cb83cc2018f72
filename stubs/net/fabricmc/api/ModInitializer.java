// Stand-in for the host type net.fabricmc.api.ModInitializer: only the members the mod uses.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
