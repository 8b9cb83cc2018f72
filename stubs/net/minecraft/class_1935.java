// Stand-in for the host type net.minecraft.class_1935: only the members the mod uses.
package net.minecraft;

public interface class_1935 {
}
