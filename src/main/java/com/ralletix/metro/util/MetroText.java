/*
 * Builds player-facing text: the mod's chat prefix placed before a message, and a readable station
 * name made from a raw station id by splitting it into words and capitalising them.
 */
package com.ralletix.metro.util;

import java.util.Locale;
import java.util.Set;

import net.minecraft.class_124;
import net.minecraft.class_2561;

/**
 * Text shared by the server messages and the renderers.
 */
public final class MetroText {

    private MetroText() {}

    /** The message after the mod's chat prefix. */
    public static class_2561 prefixed(class_2561 message) {
        return class_2561.method_43470("[Metro Madrid] ").method_27692(class_124.field_1054).method_10852(message);
    }

    public static String formatStationName(String stationId) {
        String raw = stationId == null || stationId.isBlank() ? "Estación" : stationId.trim();
        raw = raw.replace('_', ' ').replace('-', ' ');
        String[] parts = raw.toLowerCase(Locale.ROOT).split("\\s+");
        StringBuilder result = new StringBuilder();
        Set<String> lowercaseParticles = Set.of("de", "del", "la", "las", "los", "el", "y");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            // Empty parts come from a leading separator: "_sol" becomes " sol", and the regex
            // split keeps an empty first element for it.
            if (part.isEmpty()) {
                continue;
            }
            if (!result.isEmpty()) {
                result.append(' ');
            }
            // Particles stay lowercase except at index 0, so "PUERTA_DEL_SOL" gives "Puerta del
            // Sol". After a leading separator, a particle at index 1 is the first word shown but
            // still stays lowercase.
            if (i > 0 && lowercaseParticles.contains(part)) {
                result.append(part);
            } else {
                result.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
                if (part.length() > 1) {
                    result.append(part.substring(1));
                }
            }
        }
        // An id made only of underscores or dashes leaves nothing appended, so the fallback name
        // is returned.
        return result.isEmpty() ? "Estación" : result.toString();
    }
}
