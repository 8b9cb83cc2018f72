// Stand-in for the host type net.minecraft.class_3965: only the members the mod uses.
package net.minecraft;

public class class_3965 extends class_239 {
    public class_2338 method_17777() { return null; }
}
