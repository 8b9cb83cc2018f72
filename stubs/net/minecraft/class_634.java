// Stand-in for net.minecraft.class_634 (ClientPlayNetworkHandler): only handed to packet receivers.
package net.minecraft;

public class class_634 {
}
