// Stand-in for the host type net.minecraft.class_2487: only the members the mod uses.
package net.minecraft;

public class class_2487 implements class_2520 {
    public class_2487() { }
    public class_2520 method_10566(String key, class_2520 element) { return null; }
    public void method_10569(String key, int value) {}
    public void method_10544(String key, long value) {}
    public void method_10556(String key, boolean value) {}
    public void method_10582(String key, String value) {}
    public void method_10564(String key, long[] value) {}
    public int method_10550(String key) { return 0; }
    public long method_10537(String key) { return 0; }
    public boolean method_10577(String key) { return false; }
    public String method_10558(String key) { return null; }
    public long[] method_10565(String key) { return null; }
    public class_2499 method_10554(String key, int type) { return null; }
    public boolean method_10545(String key) { return false; }
}
