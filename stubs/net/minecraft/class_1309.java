// Stand-in for the host type net.minecraft.class_1309: only the members the mod uses.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public class_1799 method_6047() { return null; }
    public class_1799 method_6079() { return null; }
    public class_1799 method_5998(class_1268 hand) { return null; }
}
