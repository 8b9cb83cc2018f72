// Stand-in for the host type net.minecraft.class_1297: only the members the mod uses.
package net.minecraft;

import net.minecraft.server.MinecraftServer;
import java.util.*;

public abstract class class_1297 {
    public UUID method_5667() { return null; }
    public String method_5845() { return null; }
    public class_2561 method_5477() { return null; }
    public MinecraftServer method_5682() { return null; }
    public class_1937 method_37908() { return null; }
    public class_243 method_19538() { return null; }
    public double method_23317() { return 0.0; }
    public double method_23318() { return 0.0; }
    public double method_23321() { return 0.0; }
    public class_2338 method_24515() { return null; }
    public float method_36454() { return 0f; }
    public float method_36455() { return 0f; }
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) { return null; }
    public double method_5649(double x, double y, double z) { return 0.0; }
    public boolean method_5715() { return false; }
    public boolean method_5805() { return false; }
    public boolean method_7325() { return false; }
    public class_243 method_18798() { return null; }
    public void method_18800(double x, double y, double z) {}
    public class_2168 method_5671() { return null; }
    public void method_43496(class_2561 message) {}
    public double field_6014;
    public double field_5969;
}
