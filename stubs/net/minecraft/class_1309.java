// Stand-in for net.minecraft.class_1309 (LivingEntity): the stacks in its hands.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public abstract class_1799 method_5998(class_1268 hand);

    public class_1799 method_6047() { return method_5998(class_1268.field_5808); }

    public class_1799 method_6079() { return method_5998(class_1268.field_5810); }
}
