// Stand-in for the host type net.minecraft.class_5250: only the members the mod uses.
package net.minecraft;

import java.util.function.*;

public class class_5250 implements class_2561 {
    public class_5250 method_10852(class_2561 text) { return null; }
    public class_5250 method_27692(class_124 formatting) { return null; }
    public class_5250 method_27695(class_124... formattings) { return null; }
    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) { return null; }
}
