// Stand-in for org.mtr.libraries.it.unimi.dsi.fastutil.longs.LongCollection (fastutil's collection of longs, as
// the transit mod bundles it): only membership.
package org.mtr.libraries.it.unimi.dsi.fastutil.longs;

public interface LongCollection {
    boolean contains(long key);
}
