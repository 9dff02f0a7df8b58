/*
 * Holds a flag's tunable behaviour values and the rules that keep them in range. The canonical
 * record constructor takes every field. Each shorter constructor fills its trailing fields with
 * defaults and chains down to it, and DEFAULT uses the three-argument form. sanitized returns a
 * copy in which each value is clamped or replaced by its default. The static helpers convert older
 * 0-10 settings to percentages and format numbers for display.
 */
package com.pelsara.flag;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;

/**
 * 旗の挙動パラメータ (掲揚後に調整できる値)。多くは 0-100 のパーセント値で、
 * {@code weight} が負なら重さは自動。明度は帆と支柱それぞれに全体値と 6 面別の値を持つ。
 */
public record FlagStyle(double density, double weight, double folds, double calmLean, double calmOffset,
                        double calmDrop, double thicknessPx, double brightness, double[] faceBrightness,
                        double tipDroop, boolean calmSimple, double poleBrightness,
                        double[] poleFaceBrightness) {
    public static final int PERCENT_MAX = 100;
    /**
     * Any negative weight means automatic, and FlagProfile then takes the mass from the weight
     * class.
     */
    public static final int WEIGHT_AUTO = -1;
    public static final int DENSITY_DEFAULT = 30;
    public static final int TIP_DROOP_DEFAULT = 50;
    public static final double BRIGHTNESS_MIN = 0.0;
    public static final double BRIGHTNESS_MAX = 100.0;
    public static final double BRIGHTNESS_DEFAULT = 50.0;
    public static final int FACES = 6;
    /**
     * Fold count reached at folds 100 percent; FlagProfile scales the percentage by it.
     */
    public static final int FOLDS_AT_MAX = 5;
    /**
     * Upper bound of the older fold count that legacyFolds accepts.
     */
    public static final int MAX_FOLDS = 5;
    public static final int CALM_LEAN_MIN = -10;
    public static final int CALM_LEAN_MAX = 40;
    public static final int CALM_LEAN_DEFAULT = 9;
    public static final int CALM_OFFSET_MIN = -150;
    public static final int CALM_OFFSET_MAX = 100;
    public static final int CALM_OFFSET_DEFAULT = -57;
    public static final double THICKNESS_MIN_PX = 0.0;
    public static final double THICKNESS_MAX_PX = 80.0;
    /**
     * FlagProfile divides this by 16, giving 0.85 blocks.
     */
    public static final double THICKNESS_DEFAULT_PX = 13.6;
    public static final int CALM_DROP_MIN = -50;
    public static final int CALM_DROP_MAX = 100;
    public static final int CALM_DROP_DEFAULT = 20;
    /**
     * Density 30, automatic weight and no folds, with every other field at its default.
     */
    public static final FlagStyle DEFAULT = new FlagStyle(DENSITY_DEFAULT, WEIGHT_AUTO, 0.0);

    /** 支柱の明度は既定値。 */
    public FlagStyle(double density, double weight, double folds, double calmLean, double calmOffset,
                     double calmDrop, double thicknessPx, double brightness, double[] faceBrightness,
                     double tipDroop, boolean calmSimple) {
        // Pole brightness and all six pole faces start at 50.
        this(density, weight, folds, calmLean, calmOffset, calmDrop, thicknessPx, brightness, faceBrightness,
                tipDroop, calmSimple, BRIGHTNESS_DEFAULT, uniformFaces(BRIGHTNESS_DEFAULT));
    }

    public FlagStyle(double density, double weight, double folds, double calmLean, double calmOffset,
                     double calmDrop, double thicknessPx, double brightness, double[] faceBrightness,
                     double tipDroop) {
        // calmSimple defaults to false.
        this(density, weight, folds, calmLean, calmOffset, calmDrop, thicknessPx, brightness, faceBrightness,
                tipDroop, false);
    }

    public FlagStyle(double density, double weight, double folds, double calmLean, double calmOffset,
                     double calmDrop, double thicknessPx, double brightness, double[] faceBrightness) {
        // tipDroop defaults to 50, which FlagProfile turns into a factor of 1.
        this(density, weight, folds, calmLean, calmOffset, calmDrop, thicknessPx, brightness, faceBrightness,
                TIP_DROOP_DEFAULT);
    }

    /** 密度・重さ・折れ以外は既定値。 */
    public FlagStyle(double density, double weight, double folds) {
        // Calm lean 9, offset -57, drop 20, thickness 13.6 px and brightness 50 on every face. The
        // chain then adds tipDroop 50, calmSimple false and the default pole brightness.
        this(density, weight, folds, CALM_LEAN_DEFAULT, CALM_OFFSET_DEFAULT, CALM_DROP_DEFAULT,
                THICKNESS_DEFAULT_PX, BRIGHTNESS_DEFAULT, uniformFaces(BRIGHTNESS_DEFAULT));
    }

    /** 6 面すべてを同じ明度にした配列。 */
    public static double[] uniformFaces(double percent) {
        double[] a = new double[FACES];
        // The value is clamped first, so 150 fills every face with 100 and NaN fills them with 50.
        Arrays.fill(a, clampBrightness(percent));
        return a;
    }

    /** 範囲外の値を範囲内へ、非有限の値を既定値へ直した写しを返す。面明度が 6 面でなければ全体値で埋める。 */
    public FlagStyle sanitized() {
        // Arrays of the right length are cloned, so the result shares no face array with this
        // record. A null or wrong-length array is rebuilt from the overall brightness, which
        // uniformFaces clamps.
        double[] f = faceBrightness != null && faceBrightness.length == FACES
                ? faceBrightness.clone() : uniformFaces(brightness);
        for (int i = 0; i < FACES; i++) f[i] = clampBrightness(f[i]);
        double[] pf = poleFaceBrightness != null && poleFaceBrightness.length == FACES
                ? poleFaceBrightness.clone() : uniformFaces(poleBrightness);
        for (int i = 0; i < FACES; i++) pf[i] = clampBrightness(pf[i]);
        // Thickness has its own clamp because of its fractional default: NaN gives 13.6 and 120
        // gives 80.
        double th = Double.isFinite(thicknessPx)
                ? Math.max(THICKNESS_MIN_PX, Math.min(THICKNESS_MAX_PX, thicknessPx)) : THICKNESS_DEFAULT_PX;
        // For example, calmOffset -200 becomes -150, a NaN density becomes 30, and folds 250
        // becomes 100.
        return new FlagStyle(
                clamp(density, 0, PERCENT_MAX, DENSITY_DEFAULT),
                clampWeight(weight),
                clamp(folds, 0, PERCENT_MAX, 0),
                clamp(calmLean, CALM_LEAN_MIN, CALM_LEAN_MAX, CALM_LEAN_DEFAULT),
                clamp(calmOffset, CALM_OFFSET_MIN, CALM_OFFSET_MAX, CALM_OFFSET_DEFAULT),
                clamp(calmDrop, CALM_DROP_MIN, CALM_DROP_MAX, CALM_DROP_DEFAULT),
                th,
                clampBrightness(brightness),
                f,
                clamp(tipDroop, 0, PERCENT_MAX, TIP_DROOP_DEFAULT),
                calmSimple,
                clampBrightness(poleBrightness),
                pf);
    }

    /** {@code [lo, hi]} に収める。非有限なら {@code def}。 */
    public static double clamp(double v, double lo, double hi, double def) {
        if (!Double.isFinite(v)) return def;
        return Math.max(lo, Math.min(hi, v));
    }

    /** 重さを 0-100 に収める。負や非有限なら自動 (-1)。 */
    public static double clampWeight(double v) {
        // 150 becomes 100, -5 and NaN become -1, and 0 stays 0 as a set weight rather than auto.
        if (!Double.isFinite(v) || v < 0) return WEIGHT_AUTO;
        return Math.min(PERCENT_MAX, v);
    }

    /** 旧形式の密度 (0-10) をパーセントへ。 */
    public static int legacyDensity(int d) {
        // 7 becomes 70; 12 is clamped to 10 and becomes 100.
        return clampInt(d, 0, 10) * 10;
    }

    /** 旧形式の重さ (1-10、0 以下は自動) をパーセントへ。 */
    public static int legacyWeight(int w) {
        // 1 maps to 0 and 10 to 100; 5 gives round(4 / 9 × 100) = 44.
        return w <= 0 ? WEIGHT_AUTO : (int) Math.round((clampInt(w, 1, 10) - 1) / 9.0 * 100.0);
    }

    /** 旧形式の折れ数 (0-5) をパーセントへ。 */
    public static int legacyFolds(int f) {
        // 3 becomes 60; 5 becomes 100, which FlagProfile turns back into FOLDS_AT_MAX folds.
        return clampInt(f, 0, MAX_FOLDS) * 20;
    }

    public static double clampPercent(double v) {
        // Non-finite input becomes 0 here, not a field-specific default.
        return clamp(v, 0, PERCENT_MAX, 0);
    }

    private static int clampInt(int v, int lo, int hi) {
        return Math.max(lo, Math.min(hi, v));
    }

    /** 明度を 0-100 に収める。非有限なら既定値。 */
    public static double clampBrightness(double v) {
        if (!Double.isFinite(v)) return BRIGHTNESS_DEFAULT;
        return Math.max(BRIGHTNESS_MIN, Math.min(BRIGHTNESS_MAX, v));
    }

    /** 小数 2 桁で四捨五入し、末尾の 0 を落とした文字列。 */
    public static String num(double v) {
        // new BigDecimal(double) takes the exact binary value, so rounding follows that value.
        // 13.6 gives "13.6", and 100.0 becomes 100.00, then 1E+2 after stripping, which
        // toPlainString prints as "100". NaN or infinity makes the constructor throw
        // NumberFormatException.
        return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
