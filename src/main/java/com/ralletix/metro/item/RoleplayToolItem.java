/*
 * Roleplay item that adds no behaviour beyond the properties it is built with.
 */
package com.ralletix.metro.item;

import net.minecraft.class_1792;

/** Herramienta genérica para rol. */
public class RoleplayToolItem extends class_1792 {
    public RoleplayToolItem(class_1792.class_1793 props) { super(props); }
}
