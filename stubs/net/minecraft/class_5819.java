// Stand-in for net.minecraft.class_5819 (Random): a random source.
package net.minecraft;

public interface class_5819 {
    /** nextDouble in [0, 1). */
    double method_43058();

    /** A uniform int in [0, bound). */
    int nextInt(int bound);

    static class_5819 create() {
        return wrap(new java.util.Random());
    }

    static class_5819 create(long seed) {
        return wrap(new java.util.Random(seed));
    }

    /** A class_5819 backed by a java.util.Random. */
    static class_5819 wrap(java.util.Random random) {
        return new class_5819() {
            @Override
            public double method_43058() { return random.nextDouble(); }

            @Override
            public int nextInt(int bound) { return random.nextInt(bound); }
        };
    }
}
