// Stand-in for net.minecraft.class_2680 (BlockState): one state of a block.
package net.minecraft;

import java.util.*;

public class class_2680 extends class_4970.class_4971 {
    public class_2680(class_2248 block, class_2689<class_2248, class_2680> manager, List<Comparable<?>> values) {
        super(block, manager, values);
    }
}
