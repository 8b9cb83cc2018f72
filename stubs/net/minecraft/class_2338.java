// Stand-in for the host type net.minecraft.class_2338: only the members the mod uses.
package net.minecraft;

public class class_2338 extends class_2382 {
    public class_2338(int x, int y, int z) { }
    public static class_2338 method_10092(long packedPos) { return null; }
    public long method_10063() { return 0; }
    public class_2338 method_10062() { return null; }
    public class_2338 method_10069(int dx, int dy, int dz) { return null; }
    public class_2338 method_10081(class_2382 vec) { return null; }
    public class_2338 method_10059(class_2382 vec) { return null; }
    public class_2338 method_10093(class_2350 direction) { return null; }
    public class_2338 method_10084() { return null; }
    public class_2338 method_10086(int distance) { return null; }
    public class_2338 method_10074() { return null; }
    public class_2338 method_10087(int distance) { return null; }
    public class_2338 method_10095() { return null; }
    public class_2338 method_10072() { return null; }
    public class_2338 method_10078() { return null; }
    public class_2338 method_10067() { return null; }
}
