// Stand-in for the host (Minecraft), written from the mod's calls; not the game's code.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * The seed comes from System.nanoTime() here, where the game's create() draws one from its own
     * unique-seed generator, so two sources made in the same instant may share a seed.
     */
    static RandomSource create() { return create(System.nanoTime()); }
    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public void setSeed(long s) { r.setSeed(s); }
            public int nextInt() { return r.nextInt(); }
            public int nextInt(int bound) { return r.nextInt(bound); }
            public long nextLong() { return r.nextLong(); }
            public boolean nextBoolean() { return r.nextBoolean(); }
            public float nextFloat() { return r.nextFloat(); }
            public double nextDouble() { return r.nextDouble(); }
            public double nextGaussian() { return r.nextGaussian(); }
            public RandomSource fork() { return create(r.nextLong()); }
        };
    }
    void setSeed(long seed);
    int nextInt();
    int nextInt(int bound);
    default int nextIntBetweenInclusive(int lo, int hi) { return lo + nextInt(hi - lo + 1); }
    default int nextInt(int lo, int hi) { return lo + nextInt(hi - lo); }
    long nextLong();
    boolean nextBoolean();
    float nextFloat();
    double nextDouble();
    double nextGaussian();
    RandomSource fork();
}
