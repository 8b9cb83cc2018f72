// Stand-in for the host type net.minecraft.class_3695 (the profiler): a type only, for the splash mixin's handler.
package net.minecraft;

public interface class_3695 {
}
