// Stand-in for the host type net.minecraft.class_310: only the members the mod uses.
package net.minecraft;

import java.util.function.*;

public class class_310 {
    public static class_310 method_1551() { return null; }
    public void execute(Runnable runnable) {}
    public void method_1507(class_437 screen) {}
    public class_776 method_1541() { return null; }
    public class_1041 method_22683() { return null; }
    public Function<class_2960, class_1058> method_1549(class_2960 id) { return null; }
    public class_638 field_1687;
    public class_746 field_1724;
    public final class_327 field_1772 = null;
    public final class_315 field_1690 = null;
    public class_437 field_1755;
}
