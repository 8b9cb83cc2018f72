// Stand-in for net.minecraft.class_1657 (PlayerEntity): profile, inventory and hands, abilities, game
// mode, and what the player is shown (chat, action bar, titles, sounds), printed and kept.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    protected GameProfile profile;
    protected class_1661 inventory = new class_1661();
    protected class_1656 abilities = new class_1656();
    public final class_1723 field_7498 = new class_1723();
    private final List<String> shown = new CopyOnWriteArrayList<>();

    /** Prints and keeps one thing the player is shown (internal). */
    public void show(String kind, class_2561 text) {
        String line = "[" + profile.getName() + "] " + kind + ": " + text.getString();
        shown.add(line);
        System.out.println(line);
    }

    /** What the player has been shown, oldest first (internal). */
    public List<String> shown() { return shown; }

    public class_1661 method_31548() { return inventory; }

    public class_1656 method_31549() { return abilities; }

    public GameProfile method_7334() { return profile; }

    public abstract boolean method_7337();

    @Override
    public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }

    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_5438(inventory.selectedSlot) : inventory.method_5438(40);
    }

    public void method_7353(class_2561 message, boolean overlay) { show(overlay ? "action bar" : "chat", message); }

    @Override
    public void method_43496(class_2561 message) { show("chat", message); }

    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        show("dropped", class_2561.method_43470(stack.toString()));
        return null;
    }

    public void method_7355() {}

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
        show("sound", class_2561.method_43470(String.valueOf(sound.method_14833())));
    }
}
