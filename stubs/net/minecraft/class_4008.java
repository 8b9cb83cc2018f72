// Stand-in for net.minecraft.class_4008 (SplashTextResourceSupplier): only a mixin target; empty.
package net.minecraft;

public class class_4008 {
}
