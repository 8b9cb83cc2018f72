// Stand-in for the host type net.minecraft.class_3300: only the members the mod uses.
package net.minecraft;

import java.util.*;

public interface class_3300 {
    Optional<class_3298> method_14486(class_2960 id);
}
