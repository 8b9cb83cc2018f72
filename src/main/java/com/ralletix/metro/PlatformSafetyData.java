/*
 * Keeps a per-level list of role-tagged pairs of block positions and writes them to and reads them
 * from tag data. get returns the instance stored under DATA_NAME, building it with load when a
 * stored copy exists or with the no-argument constructor otherwise. define first drops every entry
 * that touches either endpoint, so redefining a marker replaces its old pair instead of adding
 * another.
 */
package com.ralletix.metro;

import com.ralletix.metro.block.PlatformSafetyMarkerBlock;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_3218;

/** Persistent platform/track safety areas. */
public final class PlatformSafetyData extends class_18 {
    private static final String DATA_NAME = "metromadrid_platform_safety";
    private final List<Entry> entries = new ArrayList<>();

    public static PlatformSafetyData get(class_3218 level) {
        return level.method_17983().method_17924(PlatformSafetyData::load, PlatformSafetyData::new, DATA_NAME);
    }

    /**
     * Callers get an unmodifiable copy, so they can't change the list behind method_80.
     */
    public List<Entry> entries() { return List.copyOf(entries); }

    public void define(PlatformSafetyMarkerBlock.Role role, class_2338 first, class_2338 second) {
        removeMarker(first);
        removeMarker(second);
        entries.add(new Entry(role, first.method_10062(), second.method_10062()));
        method_80();
    }

    public void removeMarker(class_2338 marker) {
        // method_80 runs only when an entry was actually removed, so removing an unknown marker
        // changes nothing.
        if (entries.removeIf(entry -> entry.first().equals(marker) || entry.second().equals(marker))) method_80();
    }

    public static PlatformSafetyData load(class_2487 tag) {
        PlatformSafetyData data = new PlatformSafetyData();
        // 10 = compound tag type
        class_2499 list = tag.method_10554("Areas", 10);
        for (class_2520 raw : list) {
            class_2487 entry = (class_2487) raw;
            PlatformSafetyMarkerBlock.Role role = PlatformSafetyMarkerBlock.Role.byId(entry.method_10558("Role"));
            // An entry whose stored role id is no longer recognised is dropped silently instead of
            // failing the whole load.
            if (role == null) continue;
            data.entries.add(new Entry(role, class_2338.method_10092(entry.method_10537("First")), class_2338.method_10092(entry.method_10537("Second"))));
        }
        return data;
    }

    @Override
    public class_2487 method_75(class_2487 tag) {
        class_2499 list = new class_2499();
        for (Entry entry : entries) {
            class_2487 entryTag = new class_2487();
            // Role goes out as the string from method_15434 and comes back through Role.byId; each
            // position is written with method_10063 and read with method_10092.
            entryTag.method_10582("Role", entry.role().method_15434());
            entryTag.method_10544("First", entry.first().method_10063());
            entryTag.method_10544("Second", entry.second().method_10063());
            list.add(entryTag);
        }
        tag.method_10566("Areas", list);
        return tag;
    }

    public record Entry(PlatformSafetyMarkerBlock.Role role, class_2338 first, class_2338 second) {}
}
