// Stand-in for Minecraft's random source (host stand-in, not the real code).
package net.minecraft.util;

import java.util.Random;

/** A seeded pseudo-random generator (java.util.Random's). */
public interface RandomSource {
    static RandomSource m_216327_() { return new Seeded(new Random().nextLong()); }

    void m_188584_(long seed);

    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) { random = new Random(seed); }

        @Override public void m_188584_(long seed) { random.setSeed(seed); }
    }
}
