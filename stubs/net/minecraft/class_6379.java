// Stand-in for net.minecraft.class_6379 (Selectable): a widget a screen can focus; a marker here.
package net.minecraft;

public interface class_6379 {
}
