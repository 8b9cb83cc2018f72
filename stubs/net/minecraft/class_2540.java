// Stand-in for the host type net.minecraft.class_2540: only the members the mod uses.
package net.minecraft;

public class class_2540 {
    public class_2540 method_10804(int value) { return null; }
    public int method_10816() { return 0; }
    public class_2540 method_10814(String value) { return null; }
    public String method_19772() { return null; }
    public String method_10800(int maxLength) { return null; }
    public class_2540 method_10807(class_2338 pos) { return null; }
    public class_2338 method_10811() { return null; }
    public class_2540 method_10791(long value) { return null; }
    public long method_10792() { return 0; }
    public class_2540 writeBoolean(boolean value) { return null; }
    public boolean readBoolean() { return false; }
    public class_2540 writeLong(long value) { return null; }
    public long readLong() { return 0; }
}
