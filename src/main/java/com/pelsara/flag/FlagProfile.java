/*
 * Holds a flag's placed shape: its length, span, block count, length-to-span ratio, weight class
 * and format. It turns wind plus a FlagStyle into a Motion set of animation values. of builds the
 * profile from raw dimensions. motion blends the wind preset, then bends each value by the style's
 * density, weight, folds and calm-pose settings. withThickness copies a Motion with one field
 * replaced.
 */
package com.pelsara.flag;

/**
 * 設置形状 (長さ・幅・ブロック数) から導いた旗の形状データ。風速とスタイルから実効の動き定義を求める。
 */
public record FlagProfile(int length, int span, int blocks, float ratio, FlagWeightClass weight,
                          FlagFormat format) {

    /** 振幅の上限 (ブロック)。 */
    public static final float MAX_AMPLITUDE_BLOCKS = 6.0f;

    /**
     * 風速とスタイルから求めた実効の動き定義。
     */
    public record Motion(
            float limp,           // 揚力の不足分 (1 − 揚力)
            float wrap,           // 柔らかさ (低密度ほど大きい)
            float amplitude,      // 波の振幅 (ブロック)
            float frequency,      // 波の周波数
            float wavelength,     // 波長 (ブロック)
            float flutter,        // はためきの強さ (0=なし)
            float rootExponent,   // 形状フォーマットの根元係数
            float dropScale,      // 沈み込みの倍率
            float weightSag,      // 0..1 の重さ
            float droop,          // 先端の垂れ
            float folds,          // 折れの数 (0=滑らか)
            float foldAmp,        // 折れの強さ
            float calmPose,       // 無風ポーズの効き
            float calmLean,       // 無風ポーズの傾き
            float calmOffset,     // 無風ポーズの横ずれ
            float thickness,      // 布の厚み (ブロック。16px 基準)
            float calmDrop,       // 無風ポーズの下方成分
            float rigidity,       // 密度 (0..1)
            float tipDroop,       // 先端の垂れ設定 (既定 50 で 1)
            float simpleCalm) {   // 簡易無風ポーズの効き
        /**
         * Copy with only thickness replaced. The argument order must match the canonical
         * constructor, where thickness sits between calmOffset and calmDrop.
         */
        public Motion withThickness(float t) {
            return new Motion(limp, wrap, amplitude, frequency, wavelength, flutter, rootExponent,
                    dropScale, weightSag, droop, folds, foldAmp, calmPose, calmLean, calmOffset, t,
                    calmDrop, rigidity, tipDroop, simpleCalm);
        }
    }

    public static FlagProfile of(int length, int span, int blocks, int[] weightThresholds) {
        // A span of 0 or below would divide by zero, so ratio falls back to 1; length 8 and span 4
        // give 2.
        float ratio = span <= 0 ? 1.0f : (float) length / span;
        return new FlagProfile(length, span, blocks, ratio,
                FlagWeightClass.of(blocks, weightThresholds), FlagFormat.of(length, span));
    }

    /**
     * プリセットを風速で補間し、スタイルを掛けた実効の動き定義を返す。
     *
     * @param wind 現在の風速
     */
    public Motion motion(float wind, FlagStyle style) {
        // The preset blend sees wind clamped to 1..5, but the fold and calm fades below use the
        // raw wind.
        FlagAnimationPreset p = FlagAnimationPreset.blend(Math.max(1.0f, Math.min(5.0f, wind)));
        // 密度 (0-100 %) を 0-10 に直し、3 を境に硬さ/柔らかさへ分ける。
        float dens = (float) (style.density() / 10.0);
        // Density 30 gives dens 3, so stiff and soft are both 0; density 100 gives stiff 1, and
        // density 0 gives soft 1. At most one of the two is ever nonzero.
        float stiff = Math.max(0.0f, (dens - 3.0f) / 7.0f);
        float soft = Math.max(0.0f, (3.0f - dens) / 3.0f);
        // 硬いほど振幅を抑える
        float stiffAmp = 0.02f + 0.98f * (float) Math.pow(1.0f - stiff, 1.5);
        // weight が負なら重さクラスから自動で決める
        float m = style.weight() < 0 ? weight.massIndex() : (float) (style.weight() / 100.0);
        FlagWeightClass.Params wp = FlagWeightClass.params(m);
        // Lift is capped at 1 before the stiffness and softness steps. With stiff 1 the shortfall
        // shrinks to 2 percent of itself, and with soft 1 the lift is multiplied by 0.55.
        float lift = Math.min(1.0f, p.lift() * wp.lift());
        // 硬いほど揚力を 1 に近づける
        lift = 1.0f - (1.0f - lift) * (1.0f - 0.98f * stiff);
        // 柔らかいほど揚力を下げる
        lift *= 1.0f - 0.45f * soft;
        // Stiff flags stretch the wave up to 1.8 times, and soft ones shorten it to 0.65 times.
        float wavelength = p.wavelength() * wp.stretch()
                * (1.0f + 0.8f * stiff) * (1.0f - 0.35f * soft);
        // 振幅は長さに比例し、上限と波長の 0.22 倍で頭打ち
        float amplitude = Math.min(p.amplitude() * length * wp.amplitude() * format.ampFactor()
                * stiffAmp * (1.0f + 0.15f * soft),
                Math.min(MAX_AMPLITUDE_BLOCKS, 0.22f * wavelength));
        float frequency = p.frequency() * wp.speed() * (1.0f - 0.15f * stiff) * (1.0f + 0.15f * soft);
        float flutter = p.flutter() * wp.amplitude() * (1.0f - stiff) * (1.0f + 1.0f * soft);

        // Uses p.lift(), the preset's raw lift, rather than the adjusted lift computed above.
        float droop = (format.tipDroop() + wp.sag()) * (1.0f - 0.8f * p.lift())
                * (1.0f - 0.97f * stiff) * (1.0f + 1.2f * soft);
        float dropScale = (1.0f + 0.8f * soft) * (1.0f - 0.7f * stiff);

        // 折れは風速 2〜3.5 で滑らかに消える
        float ft = Math.max(0.0f, Math.min(1.0f, (wind - 2.0f) / 1.5f));
        // Wind 2 keeps folds fully, wind 2.75 gives ft 0.5 and foldFade 0.5, and wind 3.5 or more
        // removes them.
        float foldFade = 1.0f - ft * ft * (3.0f - 2.0f * ft);
        // Folds at 40 percent give 2 folds; below one fold, the fold amplitude is also scaled down
        // by the count.
        float foldCount = (float) (style.folds() / 100.0 * FlagStyle.FOLDS_AT_MAX);
        float foldAmp = 0.28f * (0.4f + 0.6f * Math.min(1.0f, soft)) * (1.0f - stiff) * foldFade
                * Math.min(1.0f, foldCount);
        // 無風ポーズは風速 1〜1.8 で滑らかに消える
        float ct = Math.max(0.0f, Math.min(1.0f, (wind - 1.0f) / 0.8f));
        // Wind 1 gives full calm weight, 1.4 gives 0.5, and 1.8 and above give 0.
        float calmW = 1.0f - ct * ct * (3.0f - 2.0f * ct);
        boolean simple = style.calmSimple();
        // Simple mode sends the calm weight to simpleCalm and zeroes calmPose; otherwise
        // simpleCalm is 0 and calmPose is also damped by stiffness.
        float simpleCalm = simple ? calmW : 0.0f;

        // The fold count is reported as 0 once foldAmp drops to 0.001 or less. Thickness 13.6 px
        // becomes 0.85 blocks, and tipDroop 50 becomes 1.
        return new Motion(
                /* limp  */ 1.0f - lift,
                /* wrap  */ soft,
                /* amp   */ amplitude,
                /* freq  */ frequency,
                /* wlen  */ wavelength,
                /* flut  */ flutter,
                /* root  */ format.rootExponent(),
                /* drop  */ dropScale,
                /* mass  */ m,
                /* droop */ droop,
                /* folds */ foldAmp > 1.0e-3f ? foldCount : 0,
                /* fAmp  */ foldAmp,
                /* calmP */ simple ? 0.0f : calmW * (1.0f - stiff), // 簡易モードでは 0
                /* clean */ (float) (style.calmLean() / 100.0),
                /* off   */ (float) (style.calmOffset() / 100.0),
                /* thick */ (float) (style.thicknessPx() / 16.0),
                /* clDrop */ (float) (style.calmDrop() / 100.0),
                /* rigid */ (float) (style.density() / 100.0),
                /* tipTh */ (float) (style.tipDroop() / FlagStyle.TIP_DROOP_DEFAULT),
                /* smpl  */ simpleCalm);
    }

}
