// Stand-in for the host type net.minecraft.class_1937: only the members the mod uses.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import java.util.*;
import java.util.function.*;

public abstract class class_1937 implements class_1936 {
    public class_2680 method_8320(class_2338 pos) { return null; }
    public class_2586 method_8321(class_2338 pos) { return null; }
    public final boolean field_9236 = false;
    public final class_5819 field_9229 = null;
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) { return false; }
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {}
    public void method_8452(class_2338 pos, class_2248 block) {}
    public long method_8510() { return 0; }
    public boolean method_8608() { return false; }
    public boolean method_8650(class_2338 pos, boolean move) { return false; }
    public <T extends class_1297> List<T> method_8390(Class<T> entityClass, class_238 box, Predicate<? super T> predicate) { return null; }
    public <T extends class_1297> List<T> method_18467(Class<T> entityClass, class_238 box) { return null; }
    public List<? extends class_1657> method_18456() { return null; }
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {}
    public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {}
    public class_5321<class_1937> method_27983() { return null; }
    public int method_31600() { return 0; }
    public boolean method_22340(class_2338 pos) { return false; }
    public class_2818 method_8500(class_2338 pos) { return null; }
    public MinecraftServer method_8503() { return null; }
}
