package com.pelsara.flag;

/**
 * A flag format is a preset motion feel, picked purely from the cloth's
 * length×span ratio.
 */
public enum FlagFormat {
    SQUARE("square", 1.0f, 0.04f, 1.4f, 0.90f),
    CLASSIC("classic", 1.5f, 0.08f, 1.2f, 1.00f),
    LONG("long", 2.5f, 0.16f, 1.0f, 1.10f),
    VERY_LONG("very_long", 5.0f, 0.28f, 0.9f, 1.20f),
    RIBBON("ribbon", 0.0f, 0.12f, 0.9f, 1.25f),
    BANNER("banner", 0.0f, 0.0f, 1.0f, 0.60f),
    TALL("tall", 0.0f, 0.02f, 1.3f, 0.80f);

    private final String id;
    /** Nearest-neighbor match target in log space; 0 = never picked by ratio matching. */
    private final float targetRatio;
    /** Built-in tip droop. */
    private final float tipDroop;
    private final float rootExponent;
    /** Wave amplitude multiplier. */
    private final float ampFactor;

    FlagFormat(String id, float targetRatio, float tipDroop, float rootExponent, float ampFactor) {
        this.id = id;
        this.targetRatio = targetRatio;
        this.tipDroop = tipDroop;
        this.rootExponent = rootExponent;
        this.ampFactor = ampFactor;
    }

    public String id() { return id; }
    public float tipDroop() { return tipDroop; }
    public float rootExponent() { return rootExponent; }
    public float ampFactor() { return ampFactor; }

    /**
     * Only these four compete on ratio. RIBBON, BANNER and TALL are reached only through the
     * fallbacks in of.
     */
    private static final FlagFormat[] RECT = {SQUARE, CLASSIC, LONG, VERY_LONG};

    /**
     * Nearest-neighbor in log ratio among the rectangles, with hard fallbacks for
     * degenerate widths and tall cloth.
     */
    public static FlagFormat of(int length, int span) {
        // Order matters: a 1×1 cloth is SQUARE, not RIBBON or BANNER.
        if (length <= 1 && span <= 1) return SQUARE;
        if (span <= 1) return RIBBON;
        if (length <= 1) return BANNER;
        double r = (double) length / span;
        if (r < 0.8) return TALL;
        FlagFormat best = SQUARE;
        double bestDist = Double.MAX_VALUE;
        for (FlagFormat f : RECT) {
            // Example: ratio 2 is 0.288 from CLASSIC and 0.223 from LONG in log terms, so LONG
            // wins. The CLASSIC/LONG boundary sits near 1.94.
            double d = Math.abs(Math.log(r) - Math.log(f.targetRatio));
            // The comparison is strict, so a tie keeps the earlier format.
            if (d < bestDist) {
                bestDist = d;
                best = f;
            }
        }
        return best;
    }
}
