package com.obnerel.voltium.gas;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Per-chunk gas richness, derived purely from a seed and the chunk position; nothing is stored.
 * The seed combines the world seed with the dimension id, so each dimension gets its own field.
 */
public final class GasField {

    private GasField() {
    }

    /**
     * The richness of a chunk in [minimum, 1]: a hashed uniform value shaped by the exponent and
     * lifted by the clamped minimum.
     */
    public static double richness(long seed, int chunkX, int chunkZ, double minimum, double exponent) {
        // The constant offset keeps chunk (0, 0) from feeding zero into mix, which maps zero to
        // zero. The XOR with the seed ties the field to world and dimension.
        long mixed = mix(seed ^ mix(ChunkPos.asLong(chunkX, chunkZ) + 0x9E3779B97F4A7C15L));
        // The top 53 bits scaled by 2^-53 give a uniform double in [0, 1), so 1 itself is never
        // drawn.
        double value = (mixed >>> 11) * 0x1.0p-53;
        double low = Math.max(0.0, Math.min(1.0, minimum));
        // With minimum 0.2 and exponent 2, a value of 0.5 gives 0.2 + 0.8 * 0.25 = 0.4. Exponents
        // above 1 push chunks toward the minimum.
        return low + (1.0 - low) * Math.pow(value, exponent);
    }

    public static long seed(ServerLevel level) {
        return level.getSeed() ^ mix(level.dimension().location().toString().hashCode());
    }

    private static long mix(long value) {
        value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
        value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
        return value ^ (value >>> 31);
    }
}
