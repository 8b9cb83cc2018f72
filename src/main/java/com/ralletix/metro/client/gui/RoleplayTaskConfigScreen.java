/*
 * Edits the settings of a roleplay task point at a block position and sends them to the server
 * through ClientPackets.sendRoleplayConfig when Guardar is pressed. The numeric settings are kept
 * as raw strings, so text that is half typed or not a number survives rebuilds. Only Guardar
 * parses them, and any bad value falls back to a fixed default. The type arrows and the Activo
 * toggle first copy the box text into the fields with captureValues and then rerun the init
 * method, which clears the widgets and recreates them from those fields.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;
import com.ralletix.metro.roleplay.RoleplayTaskType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public class RoleplayTaskConfigScreen extends class_437 {
    private final class_2338 pos;
    private RoleplayTaskType type;
    private boolean enabled;
    /**
     * These hold the text of each box between rebuilds; they are parsed only when the config is
     * saved.
     */
    private String name, reward, difficulty, timeout, radius, respawn;
    private class_342 nameBox, rewardBox, difficultyBox, timeoutBox, radiusBox, respawnBox;

    public RoleplayTaskConfigScreen(class_2338 pos, RoleplayTaskType type, String name, int reward, int difficulty, int timeout, int radius, int respawn, boolean enabled) {
        super(class_2561.method_43470("Configurar punto de rolplay"));
        this.pos = pos; this.type = type; this.name = name; this.reward = "" + reward;
        this.difficulty = "" + difficulty; this.timeout = "" + timeout; this.radius = "" + radius; this.respawn = "" + respawn; this.enabled = enabled;
    }

    @Override
    protected void method_25426() {
        // Init runs again after every type change and toggle, so the old widgets must be removed
        // first or the boxes and buttons would be stacked twice.
        this.method_37067();
        int x = this.field_22789 / 2 - 100;
        nameBox = box(x, 35, 200, name);
        rewardBox = box(x, 65, 60, reward);
        difficultyBox = box(x + 70, 65, 60, difficulty);
        timeoutBox = box(x + 140, 65, 60, timeout);
        radiusBox = box(x, 95, 95, radius);
        respawnBox = box(x + 105, 95, 95, respawn);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("<"), button -> cycleType(-1)).method_46434(x, 125, 20, 20).method_46431());
        // The middle button only shows the current type title: its active flag is cleared and its
        // action is empty.
        this.method_37063(class_4185.method_46430(class_2561.method_43470(type.title()), button -> {}).method_46434(x + 25, 125, 150, 20).method_46431()).field_22763 = false;
        this.method_37063(class_4185.method_46430(class_2561.method_43470(">"), button -> cycleType(1)).method_46434(x + 180, 125, 20, 20).method_46431());
        // Capturing the values before the flip matters, because the rebuild creates new boxes from
        // the fields and would otherwise lose any unsaved edits.
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Activo: " + (enabled ? "Sí" : "No")), button -> { captureValues(); enabled = !enabled; method_25426(); }).method_46434(x, 150, 200, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Guardar"), button -> {
            // Each number has its own fallback: a reward of "abc" is sent as 25, and an empty
            // timeout is sent as 180. The name is sent exactly as typed.
            ClientPackets.sendRoleplayConfig(pos, type, nameBox.method_1882(), number(rewardBox, 25), number(difficultyBox, 1), number(timeoutBox, 180), number(radiusBox, 3), number(respawnBox, 900), enabled);
            method_25419();
        }).method_46434(x, 180, 95, 20).method_46431());
    }
    /**
     * floorMod wraps in both directions, so moving back from ordinal 0 lands on the last type. The
     * name is reset to the new type's title, which replaces any typed name.
     */
    private void cycleType(int direction) { captureValues(); RoleplayTaskType[] types=RoleplayTaskType.values(); type=types[Math.floorMod(type.ordinal()+direction,types.length)]; name=type.title(); method_25426(); }
    /**
     * Returns early before the first init, when no boxes exist yet; otherwise it copies all six
     * boxes.
     */
    private void captureValues(){ if(nameBox==null) return; name=nameBox.method_1882(); reward=rewardBox.method_1882(); difficulty=difficultyBox.method_1882(); timeout=timeoutBox.method_1882(); radius=radiusBox.method_1882(); respawn=respawnBox.method_1882(); }
    private class_342 box(int x, int y, int w, String text){ class_342 box=new class_342(this.field_22793,x,y,w,20,class_2561.method_43473()); box.method_1852(text); return this.method_37063(box); }
    /**
     * Whitespace is trimmed, so " 30 " gives 30. Any parse failure, including a value too large
     * for an int such as "99999999999", returns the fallback.
     */
    private static int number(class_342 box,int fallback){ try { return Integer.parseInt(box.method_1882().trim()); } catch(Exception ignored){ return fallback; } }
    /**
     * Draws the captions just above their boxes at the same x offsets used in init.
     */
    @Override public void method_25394(class_332 g,int mouseX,int mouseY,float delta){ this.method_25420(g); g.method_25303(field_22793,"Nombre",this.field_22789/2-100,22,0xffffff); g.method_25303(field_22793,"€",this.field_22789/2-100,52,0xffffff); g.method_25303(field_22793,"Dif.",this.field_22789/2-30,52,0xffffff); g.method_25303(field_22793,"Tiempo",this.field_22789/2+40,52,0xffffff); g.method_25303(field_22793,"Radio",this.field_22789/2-100,82,0xffffff); g.method_25303(field_22793,"Reaparición",this.field_22789/2+5,82,0xffffff); super.method_25394(g,mouseX,mouseY,delta); }
    @Override public boolean method_25421(){ return false; }
}
