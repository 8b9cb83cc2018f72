// Stand-in for the host type net.minecraft.class_4597: only the members the mod uses.
package net.minecraft;

public interface class_4597 {
    class_4588 getBuffer(class_1921 layer);
}
