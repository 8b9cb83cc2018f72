// Stand-in for net.minecraft.class_3726 (ShapeContext): who a shape is asked for (an entity, or nobody).
package net.minecraft;

public interface class_3726 {
    /** The entity the shape is for, or null. */
    default class_1297 entity() { return null; }

    /** The context with no entity. */
    static class_3726 absent() {
        return Absent.INSTANCE;
    }

    /** The context for an entity. */
    static class_3726 of(class_1297 entity) {
        return entity == null ? absent() : new class_3726() {
            @Override
            public class_1297 entity() { return entity; }
        };
    }

    /** Holder of the shared absent context. */
    final class Absent implements class_3726 {
        private static final class_3726 INSTANCE = new Absent();

        private Absent() {
        }
    }
}
