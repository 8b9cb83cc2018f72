// Stand-in for the host type net.minecraft.class_2754: only the members the mod uses.
package net.minecraft;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) { return null; }
}
