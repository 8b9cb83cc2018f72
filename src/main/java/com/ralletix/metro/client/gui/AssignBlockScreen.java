/*
 * Lets the user assign the block at pos to one station/group entry, choosing a style index and,
 * for doors, a door mode, then sends the choice with ClientPackets.sendAssignBlock and closes.
 * method_25426 rebuilds the whole layout from the fields every time it runs, and every control
 * (search text, arrows, page buttons) changes a field and calls it again. So currentPage, filter,
 * selectedStyle and selectedDoorMode are the state kept between rebuilds. Entries are filtered by
 * block type and by the uppercase search text, then shown seven per page; for doors, mode 2
 * replaces the list with one button that sends empty station and group strings.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Menú para asignar un bloque de puerta/luz a un grupo.
 * Muestra una lista de grupos posibles para clickear.
 */
@Environment(EnvType.CLIENT)
public class AssignBlockScreen extends class_437 {
  private final class_2338 pos;
  private final String blockType; // "door" / "light"
  /**
   * Clamped in the constructor to 0..getMaxStyle(), where the maximum is 2 for light and 1 for any
   * other blockType, null included.
   */
  private int selectedStyle; // door: 0-1 | light: 0-2
  /**
   * Clamped to 0..MAX_DOOR_MODE; for doors the value 2 switches method_25426 to the group-less
   * layout.
   */
  private int selectedDoorMode;
  private final List<Entry> entries;

  private static final int PAGE_SIZE = 7;
  private static final int MAX_DOOR_MODE = 2; // Rango: Normal, Prox, Tarjeta
  private int currentPage = 0;
  private class_342 searchBox;
  private String filter = "";

  @Environment(EnvType.CLIENT)
  public record Entry(String station, String group, String type) {}

  public AssignBlockScreen(class_2338 pos, String blockType, int selectedStyle, int selectedDoorMode, List<Entry> entries) {
    super(class_2561.method_43471("gui.metromadrid.assign_block.title"));
    this.pos = pos;
    this.blockType = blockType;
    // getMaxStyle reads blockType, so blockType must be assigned first; for example, light with 5
    // becomes 2 and door with -1 becomes 0.
    this.selectedStyle = Math.max(0, Math.min(getMaxStyle(), selectedStyle));
    this.selectedDoorMode = Math.max(0, Math.min(MAX_DOOR_MODE, selectedDoorMode));
    // Copied into a new list, so later changes to the caller's list do not change what is shown.
    this.entries = new ArrayList<>(entries);
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    this.method_37067();
    boolean staffDoorMode = supportsDoorModeSelection() && selectedDoorMode == 2;

    // Caja de texto de búsqueda
    if (!staffDoorMode && searchBox == null) {
      searchBox = new class_342(this.field_22793, this.field_22789 / 2 - 120, 15, 240, 20, class_2561.method_43470("search"));
      searchBox.method_1887("Buscar estación o grupo...");
      searchBox.method_1863(text -> {
        // A null text becomes the empty filter, which matches every entry; any change returns to
        // page 0 because the old page may no longer exist.
        this.filter = text != null ? text.trim().toUpperCase() : "";
        this.currentPage = 0;
        // Reconstruir los widgets con el nuevo filtro.
        this.method_25426();
      });
    } else if (!staffDoorMode) {
      // Recentrar el widget en reinicializaciones (ej. resize de ventana).
      searchBox.method_46421(this.field_22789 / 2 - 120);
    }
    if (!staffDoorMode) {
      this.method_37063(searchBox);
    }

    // The type check passes everything when blockType is null or empty, otherwise it needs an
    // exact, case-sensitive match. Search matches station or group as a substring after both sides
    // are uppercased.
    List<Entry> filtered = entries.stream()
        .filter(e -> blockType == null || blockType.isEmpty() || Objects.equals(e.type(), blockType))
        .filter(e -> filter.isEmpty() ||
            e.station().toUpperCase().contains(filter) ||
            e.group().toUpperCase().contains(filter))
        .collect(Collectors.toList());

    // Example: page 2 with 17 matches gives startIndex 14 and endIndex min(21, 17) = 17, which is
    // three rows.
    int startIndex = currentPage * PAGE_SIZE;
    int endIndex = Math.min(startIndex + PAGE_SIZE, filtered.size());

    int x = this.field_22789 / 2 - 120;
    int y = 40; // Bajamos el inicio de la lista para dejar espacio a la barra

    int listStartY = y;
    // Style row at y 40: a 20-wide arrow at each end and an inactive 152-wide label between them;
    // the list then starts at 68.
    if (supportsStyleSelection()) {
      int rowY = 40;
      int leftX = this.field_22789 / 2 - 120;
      int rightX = this.field_22789 / 2 + 92;
      int labelX = this.field_22789 / 2 - 76;

      this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> {
        int max = getMaxStyle();
        // Arrows wrap around; for light, left from 0 goes to 2 and right from 2 goes to 0.
        selectedStyle = (selectedStyle <= 0) ? max : selectedStyle - 1;
        method_25426();
      }).method_46434(leftX, rowY, 20, 20).method_46431());

      this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> {
        int max = getMaxStyle();
        selectedStyle = (selectedStyle >= max) ? 0 : selectedStyle + 1;
        method_25426();
      }).method_46434(rightX, rowY, 20, 20).method_46431());

      class_4185 styleLabel = class_4185.method_46430(getStyleLabel(), b -> { }).method_46434(labelX, rowY, 152, 20).method_46431();
      styleLabel.field_22763 = false;
      this.method_37063(styleLabel);
      listStartY = 68;
    }

    if (supportsDoorModeSelection()) {
      // With both rows present, the door-mode row moves to y 64 and the list starts at 92; on its
      // own it uses y 40 and the list starts at 68.
      int rowY = supportsStyleSelection() ? 64 : 40;
      int leftX = this.field_22789 / 2 - 120;
      int rightX = this.field_22789 / 2 + 92;
      int labelX = this.field_22789 / 2 - 76;

      this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), b -> {
        // Cycles through 0, 1, 2 in either direction and rebuilds, so the label and the staff
        // layout follow the new value.
        selectedDoorMode = (selectedDoorMode <= 0) ? MAX_DOOR_MODE : selectedDoorMode - 1;
        method_25426();
      }).method_46434(leftX, rowY, 20, 20).method_46431());

      this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), b -> {
        selectedDoorMode = (selectedDoorMode >= MAX_DOOR_MODE) ? 0 : selectedDoorMode + 1;
        method_25426();
      }).method_46434(rightX, rowY, 20, 20).method_46431());

      class_4185 modeLabel = class_4185.method_46430(getDoorModeLabel(), b -> { }).method_46434(labelX, rowY, 152, 20).method_46431();
      modeLabel.field_22763 = false;
      this.method_37063(modeLabel);
      listStartY = rowY + 28;
    }

    // Returns before the list and page buttons are built, so only the selector rows and this
    // button exist in this mode.
    if (staffDoorMode) {
      this.method_37063(class_4185.method_46430(class_2561.method_43470("Configurar puerta staff (sin grupo)"), b -> {
        ClientPackets.sendAssignBlock(pos, "", "", selectedStyle, selectedDoorMode);
        method_25419();
      }).method_46434(x, listStartY + 8, 240, 20).method_46431());
      return;
    }

    // With no matches, a single button closes the screen and no page buttons are drawn.
    if (filtered.isEmpty()) {
      this.method_37063(class_4185.method_46430(
        class_2561.method_43471("gui.metromadrid.assign_block.no_groups"), 
        b -> method_25419()
      ).method_46434(x, listStartY, 240, 20).method_46431());
      return;
    }

    // Dibujar los elementos de la página actual
    y = listStartY;
    for (int i = startIndex; i < endIndex; i++) {
      Entry e = filtered.get(i);
      String line = e.station() + " / " + e.group() + " [" + e.type() + "]";
      // Each row captures its own entry e, but selectedStyle and selectedDoorMode are fields read
      // at click time, so the values current then are sent.
      this.method_37063(class_4185.method_46430(class_2561.method_43470(line), b -> {
        ClientPackets.sendAssignBlock(pos, e.station(), e.group(), selectedStyle, selectedDoorMode);
        method_25419();
      }).method_46434(x, y, 240, 20).method_46431());
      // Rows are 20 high with a 4 gap, so seven rows span 164 pixels below listStartY.
      y += 24;
    }

    // Pintar botones de navegación
    int total = filtered.size();
    // Two 80-wide buttons with a 10 gap (170 in total) are centred 40 above the bottom edge.
    int yPagination = this.field_22790 - 40;
    int btnW = 80;
    int gap = 10;
    int totalW = btnW * 2 + gap;
    int xStart = (this.field_22789 - totalW) / 2;

    class_4185 prev = class_4185.method_46430(class_2561.method_43470("< Anterior"), b -> {
      if (currentPage > 0) {
        currentPage--;
        this.method_25426();
      }
    }).method_46434(xStart, yPagination, btnW, 20).method_46431();
    // field_22763 tracks whether an earlier page exists, and the handler also checks currentPage
    // itself.
    prev.field_22763 = currentPage > 0;
    this.method_37063(prev);

    // Computed once per build; since every page change rebuilds, it is recomputed for each new
    // page.
    boolean hasMore = endIndex < total;
    class_4185 next = class_4185.method_46430(class_2561.method_43470("Siguiente >"), b -> {
      if (hasMore) {
        currentPage++;
        this.method_25426();
      }
    }).method_46434(xStart + btnW + gap, yPagination, btnW, 20).method_46431();
    next.field_22763 = hasMore;
    this.method_37063(next);
  }

  /**
   * Builds the screen and passes it to method_1507 on the instance returned by method_1551.
   */
  public static void open(class_2338 pos, String blockType, int selectedStyle, int selectedDoorMode, List<Entry> entries) {
    class_310.method_1551().method_1507(new AssignBlockScreen(pos, blockType, selectedStyle, selectedDoorMode, entries));
  }

  @Override
  public boolean method_25421() {
    return false;
  }

  private boolean supportsStyleSelection() {
    return "door".equalsIgnoreCase(blockType) || "light".equalsIgnoreCase(blockType);
  }

  private boolean supportsDoorModeSelection() {
    return "door".equalsIgnoreCase(blockType);
  }

  /**
   * Top of the wrap range used by the style arrows; the bottom is always 0.
   */
  private int getMaxStyle() {
    return "light".equalsIgnoreCase(blockType) ? 2 : 1;
  }

  private class_2561 getStyleLabel() {
    // A null blockType becomes empty and so falls through to the light labels.
    String type = blockType == null ? "" : blockType.toLowerCase();
    if ("door".equals(type)) {
      return selectedStyle == 0
          ? class_2561.method_43471("gui.metromadrid.assign_block.model.door.0")
          : class_2561.method_43471("gui.metromadrid.assign_block.model.door.1");
    }
    // Any value other than 1 or 2 uses the light.0 key.
    return switch (selectedStyle) {
      case 1 -> class_2561.method_43471("gui.metromadrid.assign_block.model.light.1");
      case 2 -> class_2561.method_43471("gui.metromadrid.assign_block.model.light.2");
      default -> class_2561.method_43471("gui.metromadrid.assign_block.model.light.0");
    };
  }

  private class_2561 getDoorModeLabel() {
    return switch (selectedDoorMode) {
      case 1 -> class_2561.method_43471("gui.metromadrid.assign_block.door_mode.proximity");
      case 2 -> class_2561.method_43471("gui.metromadrid.assign_block.door_mode.card");
      default -> class_2561.method_43471("gui.metromadrid.assign_block.door_mode.normal");
    };
  }
}
