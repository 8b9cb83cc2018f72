// Stand-in for the host type net.fabricmc.fabric.api.networking.v1.PacketSender: only the members the mod uses.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
