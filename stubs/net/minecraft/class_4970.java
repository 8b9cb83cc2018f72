// Stand-in for net.minecraft.class_4970 (AbstractBlock): block behaviour defaults, its Settings and the block state base.
package net.minecraft;

import java.util.*;
import java.util.function.*;

public abstract class class_4970 {
    private final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** The settings this block was made with. */
    public final class_2251 blockSettings() { return settings; }

    /** rotate: unchanged by default. */
    public class_2680 method_9598(class_2680 state, class_2470 rotation) { return state; }

    /** mirror: unchanged by default. */
    public class_2680 method_9569(class_2680 state, class_2415 mirror) { return state; }

    /** getOutlineShape: the full cube by default. */
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.fullCube();
    }

    /** getCollisionShape: the outline shape, or empty for a block without collision. */
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.hasCollision() ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    /** getRenderType: a model by default. */
    public class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    /** onUse: passes by default. */
    public class_1269 method_9534(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onStateReplaced: nothing by default (the world removes a stale block entity itself). */
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {}

    /** onBlockAdded: nothing by default. */
    public void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {}

    /** onEntityCollision: nothing by default. */
    public void method_9548(class_2680 state, class_1937 world, class_2338 pos, class_1297 entity) {}

    /** getStateForNeighborUpdate: unchanged by default. */
    public class_2680 method_9559(class_2680 state, class_2350 direction, class_2680 neighborState, class_1936 world, class_2338 pos, class_2338 neighborPos) {
        return state;
    }

    /** emitsRedstonePower */
    public boolean method_9506(class_2680 state) { return false; }

    /** getWeakRedstonePower */
    public int method_9524(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }

    /** getStrongRedstonePower */
    public int method_9603(class_2680 state, class_1922 world, class_2338 pos, class_2350 direction) { return 0; }

    /** Stand-in for AbstractBlock.Settings: a small mutable builder. */
    public static class class_2251 {
        private float strength;
        private boolean opaque = true;
        private boolean collision = true;
        private boolean replaceable;
        private ToIntFunction<class_2680> luminance = state -> 0;

        /** create */
        public static class_4970.class_2251 method_9637() { return new class_2251(); }

        /** strength (hardness and resistance) */
        public class_4970.class_2251 method_9632(float strength) {
            this.strength = strength;
            return this;
        }

        /** nonOpaque */
        public class_4970.class_2251 method_22488() {
            this.opaque = false;
            return this;
        }

        /** luminance: light level per state */
        public class_4970.class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            this.luminance = luminance;
            return this;
        }

        /** noCollision */
        public class_4970.class_2251 method_9634() {
            this.collision = false;
            this.opaque = false;
            return this;
        }

        /** Marks the block as replaceable (air, light): placing a block there overwrites it. */
        public class_4970.class_2251 replaceable() {
            this.replaceable = true;
            return this;
        }

        public float strength() { return strength; }
        public boolean isOpaque() { return opaque; }
        public boolean hasCollision() { return collision; }
        public boolean isReplaceable() { return replaceable; }
        public int luminance(class_2680 state) { return luminance.applyAsInt(state); }
    }

    /** Stand-in for AbstractBlock.AbstractBlockState: state queries delegated to the block. */
    public static abstract class class_4971 extends class_2688<class_2248, class_2680> {
        protected class_4971(class_2248 block, class_2689<class_2248, class_2680> manager, List<Comparable<?>> values) {
            super(block, manager, values);
        }

        private class_2680 asState() { return (class_2680) this; }

        /** getBlock */
        public class_2248 method_26204() { return owner; }

        /** isAir */
        public boolean method_26215() { return owner == class_2246.field_10124; }

        /** isOf */
        public boolean method_27852(class_2248 block) { return owner == block; }

        /** canReplace: whether placing a block here may overwrite this state. */
        public boolean method_26166(class_1750 context) { return method_45474(); }

        /**
         * isSideSolidFullSquare: some box of the outline shape covers that whole face. The host answers it from a
         * per-state cache filled with the block alone, so the shape is taken in an empty world.
         */
        public boolean method_26206(class_1922 world, class_2338 pos, class_2350 direction) {
            class_265 shape = owner.method_9530(asState(), class_1922.EMPTY, pos, class_3726.absent());
            final double e = 1.0E-7;
            for (class_238 b : shape.method_1090()) {
                boolean coversX = b.field_1323 <= e && b.field_1320 >= 1 - e;
                boolean coversY = b.field_1322 <= e && b.field_1325 >= 1 - e;
                boolean coversZ = b.field_1321 <= e && b.field_1324 >= 1 - e;
                boolean full = switch (direction) {
                    case field_11033 -> b.field_1322 <= e && coversX && coversZ;
                    case field_11036 -> b.field_1325 >= 1 - e && coversX && coversZ;
                    case field_11043 -> b.field_1321 <= e && coversX && coversY;
                    case field_11035 -> b.field_1324 >= 1 - e && coversX && coversY;
                    case field_11039 -> b.field_1323 <= e && coversY && coversZ;
                    case field_11034 -> b.field_1320 >= 1 - e && coversY && coversZ;
                };
                if (full) return true;
            }
            return false;
        }

        /** getCollisionShape with no entity. */
        public class_265 method_26220(class_1922 world, class_2338 pos) {
            return collisionShape(world, pos, class_3726.absent());
        }

        public class_265 collisionShape(class_1922 world, class_2338 pos, class_3726 context) {
            return owner.method_9549(asState(), world, pos, context);
        }

        public class_265 outlineShape(class_1922 world, class_2338 pos, class_3726 context) {
            return owner.method_9530(asState(), world, pos, context);
        }

        /** isReplaceable */
        public boolean method_45474() { return owner.blockSettings().isReplaceable(); }

        /** rotate */
        public class_2680 method_26186(class_2470 rotation) { return owner.method_9598(asState(), rotation); }

        /** Light level this state gives off. */
        public int luminance() { return owner.blockSettings().luminance(asState()); }
    }
}
