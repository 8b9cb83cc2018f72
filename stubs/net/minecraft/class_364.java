// Stand-in for the host type net.minecraft.class_364: only the members the mod uses.
package net.minecraft;

public interface class_364 {
}
