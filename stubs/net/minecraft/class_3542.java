// Stand-in for net.minecraft.class_3542 (StringIdentifiable): a value with a stable lower-case name.
package net.minecraft;

public interface class_3542 {
    /** asString */
    String method_15434();
}
