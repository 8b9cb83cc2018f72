// Stand-in for the host type net.minecraft.class_2499: only the members the mod uses.
package net.minecraft;

import java.util.*;

public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    public class_2499() { }
    public class_2520 get(int index) { return null; }
    public int size() { return 0; }
    public boolean add(class_2520 element) { return false; }
}
