/*
 * Lists the groups of one station, six per page, built from parallel lists where index i in each
 * list describes the same group. Clicking a row asks for that group's controls through
 * ClientPackets.requestOpenGroupControl and closes this screen. The page buttons change
 * currentPage and call method_25423 with field_22787 and the current width and height to lay out
 * the new page.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * UI para seleccionar un grupo dentro de una estación
 * Muestra lista de grupos con botones
 */
@Environment(EnvType.CLIENT)
public class GroupSelectionScreen extends class_437 {
  private final String stationId;
  /**
   * Kept by reference; every list must be at least as long as groupIds, because each row reads all
   * of them with the same index.
   */
  private final java.util.List<String> groupIds;
  private final java.util.List<String> types;
  private final java.util.List<Boolean> ons;
  private final java.util.List<Integer> intensities;
  private final java.util.List<Boolean> enabledList;

  private static final int BUTTON_WIDTH = 260;
  private static final int BUTTON_HEIGHT = 20;
  private static final int PAGE_SIZE = 6; // Cantidad de grupos visibles por página
  private int currentPage = 0;

  public GroupSelectionScreen(String stationId, java.util.List<String> groupIds, java.util.List<String> types,
                              java.util.List<Boolean> ons, java.util.List<Integer> intensities, java.util.List<Boolean> enabledList) {
    super(class_2561.method_43469("gui.metromadrid.group_select.title", stationId));
    this.stationId = stationId;
    this.groupIds = groupIds;
    this.types = types;
    this.ons = ons;
    this.intensities = intensities;
    this.enabledList = enabledList;
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    this.method_37067();
    int x = (this.field_22789 - BUTTON_WIDTH) / 2;
    int yStart = 40;

    int startIndex = currentPage * PAGE_SIZE;
    // Example: 14 groups on page 2 give startIndex 12 and endIndex 14, so two rows show and
    // hasMore is false.
    int endIndex = Math.min(startIndex + PAGE_SIZE, groupIds.size());

    // Renderizar los botones de los grupos actuales
    for (int i = startIndex; i < endIndex; i++) {
      String groupId = groupIds.get(i);
      String type = types.get(i);
      // These assignments unbox, so ons, intensities and enabledList must not hold null.
      boolean on = ons.get(i);
      int intensity = intensities.get(i);
      boolean enabled = enabledList.get(i);
      String status = on ? "ON" : "OFF";
      String enabledStr = enabled ? "" : " (disabled)";
      // Example row for a disabled group: G1 [light | ON | 12] (disabled).
      String line = groupId + " [" + type + " | " + status + " | " + intensity + "]" + enabledStr;

      // i changes on each pass, so it is not effectively final and cannot be captured by the
      // lambda; index holds a per-row copy.
      final int index = i;
      class_4185 button = class_4185.method_46430(
        class_2561.method_43470(line),
        b -> {
          // Only the station and group id are sent; the status shown in the row is not.
          ClientPackets.requestOpenGroupControl(stationId, groupIds.get(index));
          method_25419();
        }
      ).method_46434(x, yStart, BUTTON_WIDTH, BUTTON_HEIGHT).method_46431();

      this.method_37063(button);
      yStart += BUTTON_HEIGHT + 4;
    }

    // Dibujar botones de navegación
    int yPagination = this.field_22790 - BUTTON_HEIGHT - 20;
    int btnWidth = 80;
    int spacing = 10;
    int totalWidth = btnWidth * 2 + spacing;
    int xStart = (this.field_22789 - totalWidth) / 2;

    // Botón Anterior
    class_4185 prevButton = class_4185.method_46430(class_2561.method_43470("< Anterior"), b -> {
      if (currentPage > 0) {
        currentPage--;
        this.method_25423(field_22787, this.field_22789, this.field_22790);
      }
    }).method_46434(xStart, yPagination, btnWidth, BUTTON_HEIGHT).method_46431();
    // field_22763 tracks whether an earlier page exists; the handler also checks currentPage.
    prevButton.field_22763 = currentPage > 0;
    this.method_37063(prevButton);

    // Botón Siguiente
    boolean hasMore = endIndex < groupIds.size();
    class_4185 nextButton = class_4185.method_46430(class_2561.method_43470("Siguiente >"), b -> {
      if (hasMore) {
        currentPage++;
        this.method_25423(field_22787, this.field_22789, this.field_22790);
      }
    }).method_46434(xStart + btnWidth + spacing, yPagination, btnWidth, BUTTON_HEIGHT).method_46431();
    nextButton.field_22763 = hasMore;
    this.method_37063(nextButton);
  }

  public static void open(String stationId, java.util.List<String> groupIds, java.util.List<String> types,
                          java.util.List<Boolean> ons, java.util.List<Integer> intensities, java.util.List<Boolean> enabledList) {
    class_310.method_1551().method_1507(new GroupSelectionScreen(stationId, groupIds, types, ons, intensities, enabledList));
  }

  @Override
  public boolean method_25421() {
    return false;
  }
}
