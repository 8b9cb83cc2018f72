// Stand-in for the host type net.minecraft.class_437: only the members the mod uses.
package net.minecraft;

public class class_437 {
    protected class_437(class_2561 title) { }
    protected final class_2561 field_22785 = null;
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected void method_25426() {}
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}
    public void method_25420(class_332 context) {}
    public void method_25419() {}
    public boolean method_25421() { return false; }
    public boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }
    public boolean method_25401(double mouseX, double mouseY, double amount) { return false; }
    public void method_25423(class_310 client, int width, int height) {}
    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T drawableElement) { return null; }
    protected void method_37067() {}
}
