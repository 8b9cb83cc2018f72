/*
 * Lets the player choose a spawn station from a searchable list with eight entries per page.
 * Typing in the search box rebuilds the filtered list, resets to the first page and rebuilds the
 * widgets. rebuildList clears all widgets, re-adds the search box, then adds one button per entry
 * on the page plus the previous and next buttons. Unavailable entries get a different translated
 * label and a disabled button. Choosing an available entry sends its station id through
 * ClientPackets.sendSelectStationSpawn and closes the screen.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class SpawnStationSelectionScreen extends class_437 {
    private static final int BUTTON_WIDTH = 240;
    private static final int BUTTON_HEIGHT = 20;
    private static final int PAGE_SIZE = 8;

    private final List<Entry> entries;
    private final List<Entry> filtered = new ArrayList<>();
    private class_342 search;
    private int page = 0;

    public SpawnStationSelectionScreen(List<Entry> entries) {
        super(class_2561.method_43471("gui.metromadrid.spawn_select.title"));
        // A null list becomes an empty list, so the filtering and paging code never needs a null
        // check.
        this.entries = entries != null ? entries : List.of();
        // The full list is shown until a filter is applied.
        filtered.addAll(this.entries);
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        method_37067();
        int x = (field_22789 - BUTTON_WIDTH) / 2;
        int y = 42;

        search = new class_342(field_22793, x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                class_2561.method_43471("gui.metromadrid.spawn_select.search"));
        // Each edit refilters and returns to page 0, so the page can never point past the end of a
        // shorter result list.
        search.method_1863(value -> {
            applyFilter(value);
            page = 0;
            rebuildList();
        });
        method_37063(search);
        // A new search box starts empty, so re-init shows the full list again while page keeps its
        // value; that page stays valid, because the full list is never shorter than a filtered
        // one.
        applyFilter(search.method_1882());
        rebuildList();
    }

    private void rebuildList() {
        // Does nothing until the screen has its client reference.
        if (field_22787 == null) return;
        // Clearing the widgets also removes the search box, so the same box instance is added
        // again and keeps its typed text.
        method_37067();
        method_37063(search);

        int x = (field_22789 - BUTTON_WIDTH) / 2;
        int y = 72;
        // With 20 matches, page 1 shows indices 8..15 and page 2 shows 16..19.
        int start = page * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, filtered.size());

        for (int i = start; i < end; i++) {
            Entry entry = filtered.get(i);
            class_2561 label = entry.available()
                    ? class_2561.method_43470(entry.stationId())
                    : class_2561.method_43469("gui.metromadrid.spawn_select.no_spawn_entry", entry.stationId());
            class_4185 button = class_4185.method_46430(label, b -> {
                // This checks availability again, even though the button is also disabled below.
                if (!entry.available()) return;
                ClientPackets.sendSelectStationSpawn(entry.stationId());
                method_25419();
            }).method_46434(x, y, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
            button.field_22763 = entry.available();
            method_37063(button);
            y += BUTTON_HEIGHT + 4;
        }

        int navY = field_22790 - 42;
        int navWidth = 94;
        class_4185 prev = class_4185.method_46430(class_2561.method_43471("gui.metromadrid.spawn_select.prev"), b -> {
            if (page > 0) {
                page--;
                rebuildList();
            }
        }).method_46434(x, navY, navWidth, BUTTON_HEIGHT).method_46431();
        prev.field_22763 = page > 0;
        method_37063(prev);

        // Computed for this build only; each page change or filter change rebuilds the widgets, so
        // the value in the lambda stays current.
        boolean hasNext = end < filtered.size();
        class_4185 next = class_4185.method_46430(class_2561.method_43471("gui.metromadrid.spawn_select.next"), b -> {
            if (hasNext) {
                page++;
                rebuildList();
            }
        }).method_46434(x + BUTTON_WIDTH - navWidth, navY, navWidth, BUTTON_HEIGHT).method_46431();
        next.field_22763 = hasNext;
        method_37063(next);
    }

    private void applyFilter(String value) {
        filtered.clear();
        // The filter is trimmed and upper-cased, and ids are compared in upper case, so " sol "
        // matches an id containing "Sol". An empty filter keeps every entry.
        String filter = value != null ? value.trim().toUpperCase() : "";
        for (Entry entry : entries) {
            if (!filter.isEmpty() && !entry.stationId().toUpperCase().contains(filter)) continue;
            filtered.add(entry);
        }
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        this.method_25420(guiGraphics);
        guiGraphics.method_27534(field_22793, this.field_22785, field_22789 / 2, 18, 0xFFFFFF);
        guiGraphics.method_27534(field_22793,
                class_2561.method_43471("gui.metromadrid.spawn_select.subtitle"), field_22789 / 2, 30, 0xAAAAAA);
        super.method_25394(guiGraphics, mouseX, mouseY, delta);
    }

    public static void open(List<Entry> entries) {
        class_310.method_1551().method_1507(new SpawnStationSelectionScreen(entries));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    public record Entry(String stationId, boolean available) {}
}
