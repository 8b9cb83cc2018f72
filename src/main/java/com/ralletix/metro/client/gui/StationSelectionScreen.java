/*
 * Shows a list of station names, six per page, where clicking a name sends
 * ClientPackets.requestOpenGroups for that station and closes the screen. The previous and next
 * buttons change currentPage and then call the screen's init again with the current client and
 * size, which clears the buttons and rebuilds them for the new page. The station list must not be
 * null, because init reads its size.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class StationSelectionScreen extends class_437 {

    private final List<String> stations;
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int PAGE_SIZE = 6;
    private int currentPage = 0;

    public StationSelectionScreen(List<String> stations) {
        super(class_2561.method_43471("gui.metromadrid.station_select.title"));
        // Stored as given, with no null check or copy.
        this.stations = stations;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        this.method_37067();

        int x = (this.field_22789 - BUTTON_WIDTH) / 2;
        int yStart = 40;
        
        // Show stations for current page
        int startIndex = currentPage * PAGE_SIZE;
        // For example, 14 stations on page 2 give startIndex 12 and endIndex 14, so only two
        // buttons are shown.
        int endIndex = Math.min(startIndex + PAGE_SIZE, stations.size());

        for (int i = startIndex; i < endIndex; i++) {
            String station = stations.get(i);
            class_4185 button = class_4185.method_46430(class_2561.method_43470(station), b -> {
                // Each lambda captures its own station string, so every button requests its own
                // station.
                ClientPackets.requestOpenGroups(station);
                this.method_25419();
            }).method_46434(x, yStart, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();
            this.method_37063(button);
            yStart += BUTTON_HEIGHT + 4;
        }

        // Pagination controls
        int yPagination = this.field_22790 - 40;
        int btnWidth = 80;
        int spacing = 10;
        // Two 80-pixel buttons with a 10-pixel gap make a 170-pixel row, which is centred
        // horizontally.
        int totalWidth = (btnWidth * 2) + spacing;
        int xStart = (this.field_22789 - totalWidth) / 2;

        class_4185 prevButton = class_4185.method_46430(class_2561.method_43470("< Anterior"), b -> {
            if (currentPage > 0) {
                currentPage--;
                // Re-initialising with the current size runs this method again, and the clear call
                // at its start removes the previous page's buttons.
                this.method_25423(field_22787, this.field_22789, this.field_22790);
            }
        }).method_46434(xStart, yPagination, btnWidth, BUTTON_HEIGHT).method_46431();
        prevButton.field_22763 = currentPage > 0;
        this.method_37063(prevButton);

        // Is false on the last page, which disables Siguiente.
        boolean hasMore = endIndex < stations.size();
        class_4185 nextButton = class_4185.method_46430(class_2561.method_43470("Siguiente >"), b -> {
            if (hasMore) {
                currentPage++;
                this.method_25423(field_22787, this.field_22789, this.field_22790);
            }
        }).method_46434(xStart + btnWidth + spacing, yPagination, btnWidth, BUTTON_HEIGHT).method_46431();
        nextButton.field_22763 = hasMore;
        this.method_37063(nextButton);
    }

    public static void open(List<String> stations) {
        class_310.method_1551().method_1507(new StationSelectionScreen(stations));
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
