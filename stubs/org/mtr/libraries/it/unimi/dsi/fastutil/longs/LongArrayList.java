// Stand-in for org.mtr.libraries.it.unimi.dsi.fastutil.longs.LongArrayList (fastutil's list of longs, as the
// transit mod bundles it): a copy of the given array.
package org.mtr.libraries.it.unimi.dsi.fastutil.longs;

import java.util.stream.LongStream;

public class LongArrayList implements LongCollection {
    private final long[] elements;

    public LongArrayList(long[] elements) { this.elements = elements.clone(); }

    @Override
    public boolean contains(long key) { return LongStream.of(elements).anyMatch(element -> element == key); }
}
