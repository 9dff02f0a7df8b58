package com.pelsara.flag;

/**
 * Wave parameters of a flag for one wind strength.
 */
public record FlagAnimationPreset(String id, float lift, float amplitude, float frequency, float wavelength,
                                  float flutter) {

    /**
     * The order is the wind level minus one, and blend reads neighbours by index, so these five
     * entries must stay sorted from weakest to strongest.
     */
    public static final FlagAnimationPreset[] PRESETS = {
            new FlagAnimationPreset("calm", 0.02f, 0.012f, 0.17f, 14f, 0f),
            new FlagAnimationPreset("breeze", 0.30f, 0.10f, 0.30f, 9f, 0.02f),
            new FlagAnimationPreset("fresh", 0.62f, 0.14f, 0.50f, 6.5f, 0.05f),
            new FlagAnimationPreset("strong", 0.86f, 0.17f, 0.80f, 5f, 0.10f),
            new FlagAnimationPreset("storm", 1.0f, 0.20f, 1.25f, 3.8f, 0.20f)
    };

    /**
     * Continuous parameters for wind 1..5 (clamped): every value is linearly
     * interpolated between the two neighbouring presets, and the id is taken
     * from the nearer one.
     */
    public static FlagAnimationPreset blend(float wind) {
        float w = Math.max(1f, Math.min(5f, wind));
        // With wind 2.7, i is 1 and f is 0.7, giving breeze to fresh, id "fresh" and lift 0.524.
        // With wind 5, i is capped at 3 and f is 1, giving storm exactly.
        int i = Math.min(3, (int) Math.floor(w - 1f));
        float f = w - 1f - i;
        FlagAnimationPreset a = PRESETS[i];
        FlagAnimationPreset b = PRESETS[i + 1];
        return new FlagAnimationPreset(
                f < 0.5f ? a.id : b.id,
                lerp(a.lift, b.lift, f),
                lerp(a.amplitude, b.amplitude, f),
                lerp(a.frequency, b.frequency, f),
                lerp(a.wavelength, b.wavelength, f),
                lerp(a.flutter, b.flutter, f));
    }

    private static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
