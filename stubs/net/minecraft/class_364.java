// Stand-in for net.minecraft.class_364 (Element): something on a screen that takes input.
package net.minecraft;

public interface class_364 {
}
