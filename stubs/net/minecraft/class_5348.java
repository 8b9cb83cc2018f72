// Stand-in for net.minecraft.class_5348 (StringVisitable): something that has a plain string (see class_2561.getString).
package net.minecraft;

public interface class_5348 {
}
