/*
 * Asks which of two groups should remain when they are merged; each group is given by a root
 * position with its station and group names. Each choice button calls ClientPackets.sendMergeRoots
 * with its own root as the first argument and the other root second, then closes. Cancel closes
 * without sending. Rows are 240 wide, stacked 30 apart from y 40 and centred horizontally.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Menú para seleccionar qué raíz (grupo) tomar al unificar dos grupos.
 */
@Environment(EnvType.CLIENT)
public class MergeRootsScreen extends class_437 {
  private final class_2338 rootA;
  private final String stationA;
  private final String groupA;
  
  private final class_2338 rootB;
  private final String stationB;
  private final String groupB;

  public MergeRootsScreen(class_2338 rootA, String stationA, String groupA, class_2338 rootB, String stationB, String groupB) {
    super(class_2561.method_43471("gui.metromadrid.merge_roots.title"));
    this.rootA = rootA;
    this.stationA = stationA;
    this.groupA = groupA;
    this.rootB = rootB;
    this.stationB = stationB;
    this.groupB = groupB;
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    int x = this.field_22789 / 2 - 120;
    int y = 40;
    int w = 240;

    // Botón 1: Quedarse con la A (rootB será absorbida por A)
    this.method_37063(class_4185.method_46430(
      class_2561.method_43470(stationA + " / " + groupA + " (" + coords(rootA) + ")"), b -> {
        // Argument order is all that tells the two choices apart; this button passes rootA first.
        ClientPackets.sendMergeRoots(rootA, rootB);
        method_25419();
      }
    ).method_46434(x, y, w, 20).method_46431());

    y += 30;

    // Botón 2: Quedarse con la B (rootA será absorbida por B)
    this.method_37063(class_4185.method_46430(
      class_2561.method_43470(stationB + " / " + groupB + " (" + coords(rootB) + ")"), b -> {
        // Mirror of the first button with the roots swapped.
        ClientPackets.sendMergeRoots(rootB, rootA);
        method_25419();
      }
    ).method_46434(x, y, w, 20).method_46431());

    y += 30;
    
    // Cancelar
    this.method_37063(class_4185.method_46430(
      class_2561.method_43471("gui.cancel"), b -> method_25419()
    ).method_46434(x, y, w, 20).method_46431());
  }

  private String coords(class_2338 pos) {
    // Joins method_10263, method_10264 and method_10260 with commas, for example 10,64,-5.
    return pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
  }

  public static void open(class_2338 rootA, String stationA, String groupA, class_2338 rootB, String stationB, String groupB) {
    class_310.method_1551().method_1507(new MergeRootsScreen(rootA, stationA, groupA, rootB, stationB, groupB));
  }

  @Override
  public boolean method_25421() {
    return false;
  }
}
