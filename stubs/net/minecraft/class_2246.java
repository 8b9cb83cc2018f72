// Stand-in for net.minecraft.class_2246 (Blocks): the few vanilla blocks the mod and the stand-in game use.
package net.minecraft;

public class class_2246 {
    /** air */
    public static final class_2248 field_10124 = new Air(class_4970.class_2251.method_9637().method_9634().replaceable());
    /** glass */
    public static final class_2248 field_10033 = new class_2248(class_4970.class_2251.method_9637().method_9632(0.3f).method_22488());
    /** a vanilla block drawn as the task-point marker (its real id is not known to the stand-in) */
    public static final class_2248 field_10157 = new class_2248(class_4970.class_2251.method_9637().method_9632(1.0f));
    /** barrier */
    public static final class_2248 field_10499 = new class_2248(class_4970.class_2251.method_9637().method_9632(-1.0f).method_22488());
    /** light: invisible, no collision, replaceable, gives off its level */
    public static final class_2248 field_31037 = new class_6089(class_4970.class_2251.method_9637()
            .method_9634().replaceable().method_9631(state -> state.method_11654(class_6089.field_31187)));
    /** stone: the stand-in game's floor */
    public static final class_2248 STONE = new class_2248(class_4970.class_2251.method_9637().method_9632(1.5f));

    private static boolean registered;

    /** Registers these blocks in the block registry under minecraft:<name> (once). */
    public static synchronized void registerAll() {
        if (registered) return;
        registered = true;
        register("air", field_10124);
        register("glass", field_10033);
        register("task_point_marker", field_10157);
        register("barrier", field_10499);
        register("light", field_31037);
        register("stone", STONE);
    }

    private static void register(String name, class_2248 block) {
        class_2378.method_10230(class_7923.field_41175, new class_2960("minecraft", name), block);
    }

    /** Air: no shape, nothing drawn (the light block is such a block too). */
    static class Air extends class_2248 {
        Air(class_4970.class_2251 settings) {
            super(settings);
        }

        @Override
        public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
            return class_259.method_1073();
        }

        @Override
        public class_2464 method_9604(class_2680 state) {
            return class_2464.field_11455;
        }
    }
}
