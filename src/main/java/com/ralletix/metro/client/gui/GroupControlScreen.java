/*
 * Edits the on/off state of one station group and, for light groups, an intensity, then sends both
 * with ClientPackets.sendUpdateGroupState and closes by passing null to method_1507. Its buttons
 * change their own text in place with method_25355 instead of rebuilding, so each handler must
 * reach the widget that is currently shown. Nothing is sent before Apply. When enabled is false,
 * an extra inactive notice button is added below Apply.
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
 * Control por grupo con ON/OFF e intensidad.
 */
@Environment(EnvType.CLIENT)
public class GroupControlScreen extends class_437 {
  private final String stationId;
  private final String groupId;
  private final String type;
  /**
   * on and intensity are working copies changed by the buttons; enabled is only read to decide
   * whether to add the notice.
   */
  private boolean on;
  private int intensity;
  private final boolean enabled;

  private class_4185 onOffButton;
  private class_4185 intensityMinusButton;
  private class_4185 intensityPlusButton;

  public GroupControlScreen(String stationId, String groupId, String type, boolean on, int intensity, boolean enabled) {
    super(class_2561.method_43469("gui.metromadrid.group_control.title", stationId, groupId));
    this.stationId = stationId;
    this.groupId = groupId;
    this.type = type;
    this.on = on;
    this.intensity = intensity;
    this.enabled = enabled;
  }

  @Override
  protected void method_25426() {
    super.method_25426();
    this.method_37067();
    int centerX = this.field_22789 / 2;
    // Rows advance 30 from y 40, with 25 between the intensity label and the +/- row.
    int y = 40;

    this.method_37063(class_4185.method_46430(
      class_2561.method_43469("gui.metromadrid.group_control.type", type),
      b -> {}
    ).method_46434(centerX - 100, y, 200, 20).method_46431());
    y += 30;

    onOffButton = class_4185.method_46430(
      getOnOffComponent(),
      b -> {
        on = !on;
        // onOffButton is read inside its own handler; it is assigned before the button can be
        // clicked, so the reference is set.
        onOffButton.method_25355(getOnOffComponent());
      }
    ).method_46434(centerX - 100, y, 200, 20).method_46431();
    this.method_37063(onOffButton);
    y += 30;

    // Intensity controls appear only when type is exactly "light", case included.
    if ("light".equals(type)) {
      class_4185 label = class_4185.method_46430(
        class_2561.method_43471("gui.metromadrid.group_control.intensity").method_10852(class_2561.method_43470(": " + intensity)),
        b -> {}
      ).method_46434(centerX - 100, y, 200, 20).method_46431();
      label.field_22763 = false;
      this.method_37063(label);
      y += 25;

      intensityMinusButton = class_4185.method_46430(
        class_2561.method_43470("-"),
        b -> {
          // Lower bound 0; the captured label's text is rebuilt from the new value.
          if (intensity > 0) {
            intensity--;
            label.method_25355(class_2561.method_43471("gui.metromadrid.group_control.intensity").method_10852(class_2561.method_43470(": " + intensity)));
          }
        }
      ).method_46434(centerX - 60, y, 40, 20).method_46431();
      this.method_37063(intensityMinusButton);

      intensityPlusButton = class_4185.method_46430(
        class_2561.method_43470("+"),
        b -> {
          // The guard stops ++ from overflowing to a negative value; there is no smaller upper cap
          // here.
          if (intensity < Integer.MAX_VALUE) {
            intensity++;
            label.method_25355(class_2561.method_43471("gui.metromadrid.group_control.intensity").method_10852(class_2561.method_43470(": " + intensity)));
          }
        }
      ).method_46434(centerX + 20, y, 40, 20).method_46431();
      this.method_37063(intensityPlusButton);
      y += 30;
    }

    class_4185 apply = class_4185.method_46430(
      class_2561.method_43471("gui.metromadrid.group_control.apply"),
      b -> {
        // Groups that are not light always send 15, whatever intensity was passed in.
        int sendIntensity = "light".equals(type) ? this.intensity : 15;
        ClientPackets.sendUpdateGroupState(stationId, groupId, on, sendIntensity);
        class_310.method_1551().method_1507(null);
      }
    ).method_46434(centerX - 100, y, 200, 20).method_46431();
    this.method_37063(apply);
    y += 30;

    if (!enabled) {
      class_4185 disabledBtn = class_4185.method_46430(
        class_2561.method_43471("gui.metromadrid.group_control.disabled"),
        b -> {}
      ).method_46434(centerX - 100, y, 200, 20).method_46431();
      disabledBtn.field_22763 = false;
      this.method_37063(disabledBtn);
    }
  }

  private class_2561 getOnOffComponent() {
    // The translated key followed by ": ON" or ": OFF", taken from the current field.
    return class_2561.method_43471("gui.metromadrid.group_control.on").method_10852(class_2561.method_43470(": " + (on ? "ON" : "OFF")));
  }

  public static void open(String stationId, String groupId, String type, boolean on, int intensity, boolean enabled) {
    class_310.method_1551().method_1507(new GroupControlScreen(stationId, groupId, type, on, intensity, enabled));
  }

  @Override
  public boolean method_25421() {
    return false;
  }
}
