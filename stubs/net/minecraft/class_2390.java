// Stand-in for the host type net.minecraft.class_2390: only the members the mod uses.
package net.minecraft;

import org.joml.Vector3f;

public class class_2390 implements class_2394 {
    public class_2390(Vector3f color, float scale) { }
}
