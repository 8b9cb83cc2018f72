// Stand-in for net.minecraft.class_315 (GameOptions): only the camera perspective; a change is printed, as the
// player sees the camera move.
package net.minecraft;

public class class_315 {
    private class_5498 perspective = class_5498.field_26664;

    /** GetPerspective. */
    public class_5498 method_31044() { return perspective; }

    /** SetPerspective. */
    public void method_31043(class_5498 perspective) {
        if (perspective != this.perspective) System.out.println("[camera] " + (perspective == class_5498.field_26664 ? "first person" : "third person"));
        this.perspective = perspective;
    }
}
