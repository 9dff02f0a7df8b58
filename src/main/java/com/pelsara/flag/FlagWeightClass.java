/*
 * Maps a flag's size in blocks to five tuning factors (speed, amplitude, lift, stretch, sag). The
 * five constants are ordered from lightest to heaviest. of() picks one class from four size
 * thresholds. params() blends neighbouring classes by a continuous mass index. massIndex() gives
 * each class's place on that 0–1 scale, so params(c.massIndex()) returns c's own factors, up to
 * float rounding. params and massIndex rely on declaration order, so reordering the constants
 * changes their results.
 */
package com.pelsara.flag;

import java.util.Arrays;

public enum FlagWeightClass {
    //       id        speed amplitude lift stretch sag
    TINY  ("tiny",       1.30f, 1.15f, 1.00f, 0.85f, 0.00f),
    LIGHT ("light",      1.10f, 1.00f, 1.00f, 1.00f, 0.02f),
    MEDIUM("medium",     0.90f, 0.85f, 0.95f, 1.15f, 0.05f),
    HEAVY ("heavy",      0.70f, 0.65f, 0.85f, 1.40f, 0.10f),
    MASSIVE("massive",   0.50f, 0.50f, 0.72f, 1.80f, 0.18f);

    /**
     * Comparisons in of() are strict, so 9 blocks is LIGHT and 8 is TINY.
     */
    public static final int[] DEFAULT_THRESHOLDS = {9, 25, 50, 150};

    private final String id;
    private final float speed, amplitude, lift, stretch, sag;

    FlagWeightClass(String id, float speed, float amplitude, float lift, float stretch, float sag) {
        this.id = id; this.speed = speed; this.amplitude = amplitude;
        this.lift = lift; this.stretch = stretch; this.sag = sag;
    }

    public String id()        { return id; }
    public float speed()      { return speed; }
    public float amplitude()  { return amplitude; }
    public float lift()       { return lift; }
    public float stretch()    { return stretch; }
    public float sag()        { return sag; }

    /** @param thresholds the 4 mass boundaries: tiny/light, light/medium, medium/heavy, heavy/massive. */
    public static FlagWeightClass of(int blocks, int[] thresholds) {
        // Works on a sorted copy, so unsorted input is accepted and the caller's array stays
        // unchanged. A null array throws, and fewer than four entries fails on indexing. With more
        // entries, only the four smallest count. Example with the defaults: 30 blocks is at least
        // 25 and below 50, so MEDIUM.
        int[] t = thresholds.clone();
        Arrays.sort(t);
        if (blocks < t[0]) return TINY;
        if (blocks < t[1]) return LIGHT;
        if (blocks < t[2]) return MEDIUM;
        if (blocks < t[3]) return HEAVY;
        return MASSIVE;
    }

    public record Params(float speed, float amplitude, float lift, float stretch, float sag) {}

    /** Continuous params for a mass index in [0,1] (0=tiny ... 1=massive), linear-blended. */
    public static Params params(float m) {
        FlagWeightClass[] c = values();
        // Example: m = 0.6 gives x = 2.4, i = 2 and f = 0.4, blending MEDIUM into HEAVY, so speed
        // is 0.9 + (0.7 - 0.9)·0.4 = 0.82. The min below keeps m = 1 (x = 4) in range as i = 3
        // with f = 1.
        float x = Math.max(0, Math.min(1, m)) * (c.length - 1);
        int i = Math.min(c.length - 2, (int) Math.floor(x));
        float f = x - i;
        FlagWeightClass a = c[i], b = c[i + 1];
        return new Params(
                lerp(a.speed,     b.speed,     f),
                lerp(a.amplitude, b.amplitude, f),
                lerp(a.lift,      b.lift,      f),
                lerp(a.stretch,   b.stretch,   f),
                lerp(a.sag,       b.sag,       f));
    }

    public float massIndex() {
        return ordinal() / (float) (values().length - 1);
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
