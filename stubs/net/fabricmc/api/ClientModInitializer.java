// Stand-in for the host type net.fabricmc.api.ClientModInitializer: only the members the mod uses.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
