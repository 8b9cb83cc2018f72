// Stand-in for the host type net.minecraft.class_4970: only the members the mod uses.
package net.minecraft;

import java.util.function.*;

public abstract class class_4970 {
    public class_2680 method_9598(class_2680 state, class_2470 rotation) { return null; }
    public class_2680 method_9569(class_2680 state, class_2415 mirror) { return null; }
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return null; }
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) { return null; }
    public class_2464 method_9604(class_2680 state) { return null; }
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) { return null; }
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {}
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {}
    public void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity) {}
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) { return null; }
    public boolean method_9506(class_2680 state) { return false; }
    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }
    public int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }
  public static class class_2251 {
        public static class_4970.class_2251 method_9637() { return null; }
        public class_4970.class_2251 method_9632(float strength) { return null; }
        public class_4970.class_2251 method_22488() { return null; }
        public class_4970.class_2251 method_9631(ToIntFunction<class_2680> luminance) { return null; }
        public class_4970.class_2251 method_9634() { return null; }
    }
  public static abstract class class_4971 extends class_2688<class_2248, class_2680> {
        public class_2248 method_26204() { return null; }
        public boolean method_26215() { return false; }
        public boolean method_27852(class_2248 block) { return false; }
        public boolean method_26166(class_1750 context) { return false; }
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) { return false; }
        public class_265 method_26220(class_1922 world, class_2338 pos) { return null; }
        public boolean method_45474() { return false; }
        public class_2680 method_26186(class_2470 rotation) { return null; }
    }
}
