// Stand-in for net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries: the stacks listeners add to a tab.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_1761;
import net.minecraft.class_1799;

public class FabricItemGroupEntries implements class_1761.class_7704 {
    private final List<class_1799> stacks = new ArrayList<>();

    public FabricItemGroupEntries() { }

    /** Adds stack at the end; an empty stack throws IllegalArgumentException. */
    @Override
    public void add(class_1799 stack) {
        if (stack == null || stack.method_7960()) throw new IllegalArgumentException("Cannot add an empty stack to an item group");
        stacks.add(stack);
    }

    /** The stacks added, in order. */
    public List<class_1799> getStacks() { return Collections.unmodifiableList(stacks); }
}
