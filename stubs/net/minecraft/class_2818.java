// Stand-in for net.minecraft.class_2818 (WorldChunk): chunks are not rebuilt; every position is loaded.
package net.minecraft;

public class class_2818 {
}
