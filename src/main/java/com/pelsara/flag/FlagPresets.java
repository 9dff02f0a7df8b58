/*
 * Resolves the style and transform a flag shows from its presets, the current wind and the world
 * time. resolve runs the wind step first: it interpolates motion and transform between the two
 * wind stages around the clamped wind, then restores the base brightness. The time step runs
 * second and overwrites only brightness, using a day/night blend that is itself interpolated
 * between the same two stages. stageBrightness, nightFactor, lerpMotion, angle and lerpTransform
 * are the pure helpers those steps call, and nothing is kept between calls.
 */
package com.pelsara.flag;

import java.util.List;

/**
 * 天候プリセットの解決。風プリセットは最大 5 段を風速で区分線形補間し、時間帯プリセットは
 * その結果の明度だけを昼夜で重ねる。プリセットが無いか両方 OFF なら素状態のスタイル/変形を返す。
 */
public final class FlagPresets {
    /** 風プリセット段の上限。 */
    private static final int WIND_SLOTS = 5;

    /**
     * Pair handed back by resolve; when nothing applies it holds the caller's own base and baseTr
     * objects.
     */
    public record Result(FlagStyle style, FlagTransform transform) {}

    /**
     * @param dayTime ワールド日時 (tick)
     */
    public static Result resolve(List<FlagPreset> presets, boolean windOn, boolean timeOn,
                                 FlagStyle base, FlagTransform baseTr, float wind, long dayTime) {
        // With no presets, or with both switches off, the inputs pass straight through.
        if (presets.isEmpty() || (!windOn && !timeOn)) return new Result(base, baseTr);
        FlagStyle style = base;
        FlagTransform tr = baseTr;
        if (windOn) {
            FlagPreset[] byStage = new FlagPreset[WIND_SLOTS + 1];
            boolean any = false;
            // A later wind preset with the same index replaces an earlier one in its slot.
            for (FlagPreset p : presets) if (p.isWind()) {
                byStage[p.index()] = p;
                any = true;
            }
            if (any) {
                // Wind 2.3 gives lo 2, hi 3, t 0.3; wind 5 or more gives lo = hi = 5, so the top
                // stage is used as is. A stage with no preset falls back to base and baseTr.
                float w = Math.max(1f, Math.min(5f, wind));
                int lo = Math.min(WIND_SLOTS, (int) Math.floor(w)), hi = Math.min(WIND_SLOTS, lo + 1);
                double t = w - lo;
                FlagStyle sa = byStage[lo] != null ? byStage[lo].style() : base;
                FlagTransform ta = byStage[lo] != null ? byStage[lo].transform() : baseTr;
                FlagStyle sb = byStage[hi] != null ? byStage[hi].style() : base;
                FlagTransform tb = byStage[hi] != null ? byStage[hi].transform() : baseTr;
                // Near-integer winds skip blending and take the lower stage's objects directly.
                if (t < 1e-4 || lo == hi) { style = sa; tr = ta; }
                else { style = lerpMotion(sa, sb, t); tr = lerpTransform(ta, tb, t); }
                // 明度は風プリセットから取らず、基本スタイルの値に据え置く。
                style = withBrightness(style, base.brightness(), base.faceBrightness(),
                        base.poleBrightness(), base.poleFaceBrightness());
            }
        }
        if (timeOn) {
            // 昼 (role 1) とそれ以外 (夜) の明度を、ワールド日時の夜係数で混ぜ、さらに風速の段間で補間する。
            FlagPreset[] day = new FlagPreset[WIND_SLOTS + 1];
            FlagPreset[] night = new FlagPreset[WIND_SLOTS + 1];
            boolean any = false;
            // Any role other than ROLE_DAY is filed as night, and as in the wind step the last
            // preset per index wins.
            for (FlagPreset p : presets) {
                if (!p.isTime()) continue;
                (p.role() == FlagPreset.ROLE_DAY ? day : night)[p.index()] = p;
                any = true;
            }
            // When no time preset exists, brightness stays as the wind step left it.
            if (any) {
                float w = Math.max(1f, Math.min(5f, wind));
                int lo = Math.min(WIND_SLOTS, (int) Math.floor(w)), hi = Math.min(WIND_SLOTS, lo + 1);
                double t = w - lo;
                // The same lo, hi and t as the wind step pick the stages; n ranges from 0 by day
                // to 1 by night.
                double n = nightFactor(dayTime);
                double[] fa = new double[FlagStyle.FACES], fb = new double[FlagStyle.FACES], pa = new double[FlagStyle.FACES], pb = new double[FlagStyle.FACES];
                // stageBrightness fills fa and pa in place and returns the sail and pole values
                // for the lower stage.
                double[] ba = stageBrightness(day[lo], night[lo], base, n, fa, pa);
                double b;
                double pbr = ba[1];
                double[] faces = fa, pfaces = pa;
                // Written as !(t >= 1e-4), so a NaN t also takes the single-stage branch here,
                // unlike the t < 1e-4 test in the wind step.
                if (!(t >= 1e-4) || lo == hi) {
                    b = ba[0];
                } else {
                    double[] bb = stageBrightness(day[hi], night[hi], base, n, fb, pb);
                    b = ba[0] + (bb[0] - ba[0]) * t;
                    pbr = ba[1] + (bb[1] - ba[1]) * t;
                    // Each face is blended with the same t as the overall value; at t 0.3, faces
                    // 40 and 60 give 46.
                    faces = new double[FlagStyle.FACES];
                    pfaces = new double[FlagStyle.FACES];
                    for (int i = 0; i < FlagStyle.FACES; i++) {
                        faces[i] = fa[i] + (fb[i] - fa[i]) * t;
                        pfaces[i] = pa[i] + (pb[i] - pa[i]) * t;
                    }
                }
                // Motion fields from the wind step are kept; only the sail and pole brightness and
                // their face arrays are replaced.
                style = withBrightness(style, b, faces, pbr, pfaces);
            }
        }
        return new Result(style, tr);
    }

    /**
     * 一つの風段に対する時間帯の明度: 昼と夜を夜係数 {@code n} で混ぜ、面別明度を {@code faces} と
     * {@code poleFaces} に書き込み、{@code [帆の明度, 支柱の明度]} を返す。
     * 昼/夜の片側が未登録なら素状態の値を使う。
     */
    private static double[] stageBrightness(FlagPreset day, FlagPreset night, FlagStyle base,
                                            double n, double[] faces, double[] poleFaces) {
        // A missing day or night preset falls back to base. With day 40 and night 80 at n 0.25,
        // the result is 40 + 40 × 0.25 = 50.
        FlagStyle ds = day != null ? day.style() : base, ns = night != null ? night.style() : base;
        for (int i = 0; i < FlagStyle.FACES; i++) {
            faces[i] = ds.faceBrightness()[i] + (ns.faceBrightness()[i] - ds.faceBrightness()[i]) * n;
            poleFaces[i] = ds.poleFaceBrightness()[i] + (ns.poleFaceBrightness()[i] - ds.poleFaceBrightness()[i]) * n;
        }
        return new double[]{ds.brightness() + (ns.brightness() - ds.brightness()) * n,
                ds.poleBrightness() + (ns.poleBrightness() - ds.poleBrightness()) * n};
    }

    /**
     * 昼を 0、夜を 1 とする、ワールド日時からの連続的な夜係数。12000〜14000 tick で夜へ、
     * 22000〜24000 tick で昼へ滑らかに移る。
     */
    static double nightFactor(long dayTime) {
        // The double modulo keeps negative tick counts inside 0..23999, so -1000 becomes 23000.
        double d = ((dayTime % 24000L) + 24000L) % 24000L;
        double t;
        if (d < 12000) t = 0;
        else if (d < 14000) t = (d - 12000) / 2000;
        else if (d < 22000) t = 1;
        else t = 1.0 - (d - 22000) / 2000;
        // At d 13000, t is 0.5 and the smoothstep is also 0.5; at 12500, t 0.25 gives 0.15625.
        return t * t * (3.0 - 2.0 * t); // smoothstep
    }

    private static FlagStyle withBrightness(FlagStyle s, double brightness, double[] faces,
                                            double poleBrightness, double[] poleFaces) {
        // Copies every motion field of s and swaps in the given brightness values; the arrays are
        // passed on as they are.
        return new FlagStyle(s.density(), s.weight(), s.folds(), s.calmLean(), s.calmOffset(),
                s.calmDrop(), s.thicknessPx(), brightness, faces, s.tipDroop(), s.calmSimple(),
                poleBrightness, poleFaces);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    /**
     * 段間の動き設定を直線補間する。{@code calmSimple} は t の前半は {@code a}、後半は {@code b} を取る。
     * 明度は {@code a} の値に据え置く。
     */
    private static FlagStyle lerpMotion(FlagStyle a, FlagStyle b, double t) {
        // calmSimple switches at t = 0.5, so t 0.49 keeps a's setting and t 0.5 takes b's.
        return new FlagStyle(
                lerp(a.density(), b.density(), t),
                lerp(a.weight(), b.weight(), t),
                lerp(a.folds(), b.folds(), t),
                lerp(a.calmLean(), b.calmLean(), t),
                lerp(a.calmOffset(), b.calmOffset(), t),
                lerp(a.calmDrop(), b.calmDrop(), t),
                a.thicknessPx() + (b.thicknessPx() - a.thicknessPx()) * t,
                a.brightness(),
                a.faceBrightness(),
                lerp(a.tipDroop(), b.tipDroop(), t),
                (t < 0.5 ? a : b).calmSimple(),
                a.poleBrightness(),
                a.poleFaceBrightness());
    }

    private static double angle(double a, double b, double t) {
        // Gives the signed short-way difference: from 350 to 10 it is +20, and from 10 to 350 it
        // is -20. The result then goes through FlagTransform.wrapDegrees.
        double d = (((b - a + 540) % 360) + 360) % 360 - 180; // [-180, 180)
        return FlagTransform.wrapDegrees(a + d * t);
    }

    private static FlagTransform lerpTransform(FlagTransform a, FlagTransform b, double t) {
        // Offsets and scales blend linearly, while the three rotations go through angle so they
        // turn the short way round.
        return new FlagTransform(
                a.dx() + (b.dx() - a.dx()) * t,
                a.dy() + (b.dy() - a.dy()) * t,
                a.dz() + (b.dz() - a.dz()) * t,
                angle(a.rx(), b.rx(), t),
                angle(a.ry(), b.ry(), t),
                angle(a.rz(), b.rz(), t),
                a.su() + (b.su() - a.su()) * t,
                a.sv() + (b.sv() - a.sv()) * t,
                a.st() + (b.st() - a.st()) * t);
    }

    private FlagPresets() {}
}
