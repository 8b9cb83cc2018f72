// Stand-in for net.minecraft.class_1656 (PlayerAbilities): the fly speed.
package net.minecraft;

public class class_1656 {
    private float flySpeed = 0.05F;

    public void method_7248(float flySpeed) { this.flySpeed = flySpeed; }

    public float flySpeed() { return flySpeed; }
}
