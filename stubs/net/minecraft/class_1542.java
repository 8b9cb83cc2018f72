// Stand-in for net.minecraft.class_1542 (ItemEntity): dropped items are not simulated.
package net.minecraft;

public class class_1542 extends class_1297 {
    @Override
    public class_2561 method_5477() { return class_2561.method_43470("item"); }
}
