/*
 * Builds the card-accept sound event from the id metromadrid:card_accept and, once register() is
 * called, adds it to the registry class_7923.field_41172 under that same id.
 */
package com.ralletix.metro.registry;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * The mod's own sounds, declared in assets/metromadrid/sounds.json.
 */
public class ModSounds {

    public static final class_2960 CARD_ACCEPT_ID = new class_2960("metromadrid", "card_accept");
    public static final class_3414 CARD_ACCEPT = class_3414.method_47908(CARD_ACCEPT_ID);

    public static void register() {
        class_2378.method_10230(class_7923.field_41172, CARD_ACCEPT_ID, CARD_ACCEPT);
    }
}
