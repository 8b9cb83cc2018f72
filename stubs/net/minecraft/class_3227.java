// Stand-in for net.minecraft.class_3227 (ServerLightingProvider): lighting is not rebuilt, so a light check does nothing.
package net.minecraft;

public class class_3227 {
    public void method_15513(class_2338 pos) {}
}
