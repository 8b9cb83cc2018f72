// Stand-in for the host type net.minecraft.class_3542: only the members the mod uses.
package net.minecraft;

public interface class_3542 {
    String method_15434();
}
