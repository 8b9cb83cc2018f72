// Stand-in for the host type net.minecraft.class_1657: only the members the mod uses.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    public class_1661 method_31548() { return null; }
    public class_1656 method_31549() { return null; }
    public GameProfile method_7334() { return null; }
    public boolean method_7337() { return false; }
    public void method_7353(class_2561 message, boolean overlay) {}
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) { return null; }
    public void method_7355() {}
    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {}
    public final class_1723 field_7498 = null;
}
