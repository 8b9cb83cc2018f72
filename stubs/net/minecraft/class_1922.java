// Stand-in for the host type net.minecraft.class_1922: only the members the mod uses.
package net.minecraft;

public interface class_1922 {
    /** Internal: a view of nothing but air, as the host's empty block view. */
    class_1922 EMPTY = new class_1922() {
        public class_2680 method_8320(class_2338 pos) { return class_2246.field_10124.method_9564(); }
        public class_2586 method_8321(class_2338 pos) { return null; }
    };

    class_2680 method_8320(class_2338 pos);
    class_2586 method_8321(class_2338 pos);
}
