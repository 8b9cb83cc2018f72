// Stand-in for the host type net.minecraft.class_3726: only the members the mod uses.
package net.minecraft;

public interface class_3726 {
}
