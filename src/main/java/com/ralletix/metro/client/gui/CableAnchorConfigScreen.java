/*
 * Edits the direction flag of the cable anchor at pos. The toggle button flips directionUp and
 * rebuilds, Apply sends it with style 0 through ClientPackets.sendUpdateCableAnchorConfig and
 * closes, and Cancel closes without sending. The style row is a fixed, inactive label.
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

@Environment(EnvType.CLIENT)
public class CableAnchorConfigScreen extends class_437 {
  private final class_2338 pos;
  /**
   * Local copy only; it reaches the server only when Apply is clicked.
   */
  private boolean directionUp;

  public CableAnchorConfigScreen(class_2338 pos, int style, boolean directionUp) {
    super(class_2561.method_43471("gui.metromadrid.cable_anchor.title"));
    this.pos = pos;
    this.directionUp = directionUp;
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    this.method_37067();
    int x = this.field_22789 / 2;
    // Rows start 34 above the vertical centre in 28-pixel steps; the last row splits into two
    // 84-wide halves with a 4 gap.
    int y = this.field_22790 / 2 - 34;
    class_4185 styleLabel = class_4185.method_46430(
      class_2561.method_43471("gui.metromadrid.cable_anchor.style.0"),
      b -> { }
    ).method_46434(x - 86, y, 172, 20).method_46431();
    styleLabel.field_22763 = false;
    this.method_37063(styleLabel);

    this.method_37063(class_4185.method_46430(
      getDirectionLabel(),
      b -> {
        directionUp = !directionUp;
        // Rebuilding is what refreshes this button's text from getDirectionLabel.
        this.method_25426();
      }
    ).method_46434(x - 86, y + 28, 172, 20).method_46431());

    this.method_37063(class_4185.method_46430(
      class_2561.method_43471("gui.metromadrid.group_control.apply"),
      b -> {
        ClientPackets.sendUpdateCableAnchorConfig(pos, 0, directionUp);
        method_25419();
      }
    ).method_46434(x - 86, y + 56, 84, 20).method_46431());

    this.method_37063(class_4185.method_46430(
      class_2561.method_43471("gui.cancel"),
      b -> method_25419()
    ).method_46434(x + 2, y + 56, 84, 20).method_46431());
  }

  private class_2561 getDirectionLabel() {
    return directionUp
      ? class_2561.method_43471("message.metromadrid.cable_anchor.direction_up")
      : class_2561.method_43471("message.metromadrid.cable_anchor.direction_down");
  }

  public static void open(class_2338 pos, int style, boolean directionUp) {
    class_310.method_1551().method_1507(new CableAnchorConfigScreen(pos, style, directionUp));
  }

  @Override
  public boolean method_25421() {
    return false;
  }
}
