// Stand-in for the host type net.minecraft.class_5348: only the members the mod uses.
package net.minecraft;

public interface class_5348 {
}
