package com.pelsara.wind;

/**
 * Deterministic level wind. Pure math with no Minecraft dependencies, so the same
 * evaluation runs on server and client.
 *
 * Time is split into segments of about one period each. Segment k starts at
 * k·period, moved by at most ±period/4 so that consecutive segments never
 * overlap. Each segment rolls a weighted target level 1..5, and the wind eases
 * from the previous segment's target to the current one at the start of the
 * segment.
 */
public final class WindModel {
    public static final float MIN = 1.0f;
    public static final float MAX = 5.0f;

    /** Probability of each target level 1,2,3,4,5. */
    static final double[] WEIGHTS = {0.03, 0.34, 0.38, 0.22, 0.03};

    /** Longest transition between targets, as a fraction of the period. */
    private static final double TRANSITION = 0.25;

    /** Segment starts move by up to ±JITTER/2 of a period. */
    private static final double JITTER = 0.5;

    /** Wind value at continuous tick t, for the given run-seed and segment period. */
    public static float wind(long seed, double ticks, int periodTicks) {
        // The segment containing t is the largest k with start(k) <= t. Begin one
        // above the unjittered guess and walk back.
        long k = (long) Math.floor(ticks / periodTicks) + 1;
        // Jitter is under a quarter period, so the walk stops by floor(t/p)−1. For p=1000 and
        // t=1900, segment 2 may start at 1800, so t already belongs to it.
        while (start(seed, k, periodTicks) > ticks) {
            k--;
        }
        double t0 = start(seed, k, periodTicks);
        double len = start(seed, k + 1, periodTicks) - t0;
        // At least one tick, so f never divides by zero for tiny periods.
        double trans = Math.max(1.0, Math.min(TRANSITION * periodTicks, 0.6 * len));

        // Easing from the previous target keeps the wind continuous across segment starts.
        double prev = target(seed, k - 1);
        double cur = target(seed, k);
        double f = (ticks - t0) / trans; // transition occupies the segment start
        double v = f < 1.0 ? lerp(prev, cur, smooth(f)) : cur;
        return (float) Math.max(MIN, Math.min(MAX, v));
    }

    /**
     * Start of segment i, jittered so that the segments tile the timeline without
     * overlapping. Segment i spans [start(i), start(i+1)).
     */
    static double start(long seed, long i, int periodTicks) {
        // The altered seed keeps the jitter independent of the target roll for the same segment.
        return i * (double) periodTicks + (hash01(seed ^ 0x5DEECE66DL, i) - 0.5) * JITTER * periodTicks;
    }

    /** Weighted level for segment i. Deterministic. */
    static double target(long seed, long i) {
        double r = hash01(seed, i);
        double acc = 0.0;
        // The last level takes whatever probability remains, so every r maps to a level.
        for (int k = 0; k < WEIGHTS.length - 1; k++) {
            acc += WEIGHTS[k];
            if (r < acc) return k + 1;
        }
        return WEIGHTS.length;
    }

    static double smooth(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /** Position-hash 64→[0,1). */
    public static double hash01(long seed, long i) {
        long z = seed + i * 0x9E3779B97F4A7C15L;
        z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
        z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
        z ^= z >>> 31;
        // The top 53 bits scaled by 2^-53 give a value in [0,1) that never reaches 1.
        return (z >>> 11) * 0x1.0p-53;
    }

    private WindModel() {}
}
