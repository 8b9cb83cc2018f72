// Stand-in for the host type net.fabricmc.api.EnvType: only the members the mod uses.
package net.fabricmc.api;

public enum EnvType {
    CLIENT;
}
