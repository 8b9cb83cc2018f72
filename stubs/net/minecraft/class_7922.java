// Stand-in for net.minecraft.class_7922 (DefaultedRegistry): a registry; class_2378.Simple implements it.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
