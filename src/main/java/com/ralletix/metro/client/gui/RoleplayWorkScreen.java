/*
 * Shows a roleplay work task: the title, the type, the progress as progress/steps, and the key
 * expected next. It forwards the keys W, A, S, D, E and R to the server through
 * ClientPackets.sendRoleplayWork. The screen does not check whether the pressed key was the
 * expected one. update() replaces the progress, step count, message and expected key, and render
 * shows those new values on the next frame.
 */
package com.ralletix.metro.client.gui;

import com.ralletix.metro.networking.ClientPackets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class RoleplayWorkScreen extends class_437 {
    private final String taskId;
    private final String title;
    private final String type;
    private int progress;
    private int steps;
    private String expected;
    /**
     * Starts empty, so the message line is not drawn until update supplies a message.
     */
    private String message = "";

    public RoleplayWorkScreen(String taskId, String type, String title, int progress, int steps, String expected) {
        super(class_2561.method_43470("Trabajo de rolplay"));
        this.taskId = taskId;
        this.type = type;
        this.title = title;
        this.progress = progress;
        this.steps = steps;
        this.expected = expected;
    }

    public void update(int progress, int steps, String message, String expected) {
        this.progress = progress;
        this.steps = steps;
        this.message = message;
        this.expected = expected;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only these six keys become a letter; every other key maps to the empty string, which
        // means "not a work key".
        String key = switch (keyCode) {
            case GLFW.GLFW_KEY_W -> "W";
            case GLFW.GLFW_KEY_A -> "A";
            case GLFW.GLFW_KEY_S -> "S";
            case GLFW.GLFW_KEY_D -> "D";
            case GLFW.GLFW_KEY_E -> "E";
            case GLFW.GLFW_KEY_R -> "R";
            default -> "";
        };
        // Every mapped key is sent, whatever the expected key is, and it is consumed by returning
        // true so the default handling does not also act on it.
        if (!key.isEmpty()) {
            ClientPackets.sendRoleplayWork(taskId, key);
            return true;
        }
        // Escape is handled here before the fallback to the superclass.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        this.method_25420(g);
        g.method_25300(field_22793, title, this.field_22789 / 2, this.field_22790 / 2 - 45, 0xffffff);
        g.method_25300(field_22793, type, this.field_22789 / 2, this.field_22790 / 2 - 28, 0xaaaaaa);
        // The values are printed as received, with no clamping, so a progress above the step count
        // would show as it is.
        g.method_25300(field_22793, "Progreso: " + progress + " / " + steps, this.field_22789 / 2, this.field_22790 / 2 - 4, 0xffd159);
        g.method_25300(field_22793, "Pulsa: " + expected, this.field_22789 / 2, this.field_22790 / 2 + 18, 0x55ff55);
        if (!message.isEmpty()) {
            g.method_25300(field_22793, message, this.field_22789 / 2, this.field_22790 / 2 + 42, 0xbbbbbb);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
