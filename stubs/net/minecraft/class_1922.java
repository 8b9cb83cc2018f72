// Stand-in for the host type net.minecraft.class_1922: only the members the mod uses.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);
    class_2586 method_8321(class_2338 pos);
}
