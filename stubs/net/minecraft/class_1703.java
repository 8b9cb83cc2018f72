// Stand-in for net.minecraft.class_1703 (ScreenHandler): the inventory is shared with the client, so nothing to send.
package net.minecraft;

public abstract class class_1703 {
    public void method_7623() {}
}
