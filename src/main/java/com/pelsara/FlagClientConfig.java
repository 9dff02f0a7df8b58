/*
 * Builds the client config spec under one "rendering" section: switches for animated cloth, GPU
 * deformation and GPU use under shader packs, a detail budget, and three level-of-detail distances
 * in chunks. The static accessors read each value and return the spec's own default when get()
 * throws IllegalStateException, so rendering code can call them before the config is loaded.
 * lodDistances turns the three chunk settings into block distances and keeps them in ascending
 * order.
 */
package com.pelsara;

import net.minecraftforge.common.ForgeConfigSpec;

/** Client-side settings: how flags are drawn. */
public final class FlagClientConfig {

    /**
     * Built once in the static block below; Pelsara registers it as the CLIENT config, so each
     * player keeps their own values.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue ANIMATED;
    public static final ForgeConfigSpec.BooleanValue GPU_DEFORM;
    public static final ForgeConfigSpec.BooleanValue GPU_WITH_SHADERPACK;
    public static final ForgeConfigSpec.IntValue DETAIL_BUDGET;
    public static final ForgeConfigSpec.IntValue LOD_FULL_CHUNKS;
    public static final ForgeConfigSpec.IntValue LOD_MEDIUM_CHUNKS;
    public static final ForgeConfigSpec.IntValue LOD_FAR_CHUNKS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("rendering");
        ANIMATED = b.comment("true = animated cloth. false = draw assembled flags as static blocks (fallback / debugging)")
                .define("animatedFlags", true);
        GPU_DEFORM = b.comment("true = the cloth is deformed on the graphics card by a vertex shader (much faster, "
                        + "the CPU only computes a small grid of nodes).", "If the shader fails to compile or draw, "
                        + "the mod falls back to the CPU path by itself")
                .define("gpuDeform", true);
        GPU_WITH_SHADERPACK = b.comment("false = while a shader pack (Oculus/Iris) is active flags are drawn by the CPU path, "
                        + "so the pack lights them and they cast shadows.", "true = use the GPU path with shader packs too "
                        + "(fast, but the flag ignores the pack's lighting and shadows)")
                .define("gpuWithShaderPack", false);
        // Allowed range is 500 to 50,000 with 6500 as default; detailBudget() falls back to the
        // same 6500.
        DETAIL_BUDGET = b.comment("Cloth smoothness. Higher = smoother waves but slower. Every flag block is split into up to 4x4 pieces,",
                "fewer for big flags so that the total stays near this budget")
                .defineInRange("detailBudget", 6500, 500, 50_000);

        // Each of the three LOD settings is ranged 1–64 on its own, so the spec lets medium or far
        // be set below full; lodDistances() restores the order.
        LOD_FULL_CHUNKS = b.comment("Distance in chunks up to which a flag is drawn at full quality (as before)")
                .defineInRange("lodFullChunks", 4, 1, 64);
        LOD_MEDIUM_CHUNKS = b.comment("Distance in chunks up to which a flag is drawn slightly simplified (fewer pieces across the cloth)")
                .defineInRange("lodMediumChunks", 7, 1, 64);
        LOD_FAR_CHUNKS = b.comment("From this distance in chunks a flag is drawn with the coarsest mesh (one quad per block face).",
                        "Between the medium and this distance it is drawn with a reduced mesh")
                .defineInRange("lodFarChunks", 12, 1, 64);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Returns the spec default (true) if the value cannot be read yet, as get() throws
     * IllegalStateException before the spec is loaded.
     */
    public static boolean animated() {
        try {
            return ANIMATED.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    public static boolean gpuDeform() {
        try {
            return GPU_DEFORM.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    public static boolean gpuWithShaderPack() {
        try {
            return GPU_WITH_SHADERPACK.get();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    public static int detailBudget() {
        try {
            return DETAIL_BUDGET.get();
        } catch (IllegalStateException e) {
            return 6500;
        }
    }

    /**
     * Shared fallback reader for the three LOD values; def must equal the spec default so
     * behaviour does not change once the config loads.
     */
    private static int lod(ForgeConfigSpec.IntValue v, int def) {
        try {
            return v.get();
        } catch (IllegalStateException e) {
            return def;
        }
    }

    /**
     * {@code {fullDistance, mediumDistance, farDistance}} in blocks, derived from the chunk
     * settings. Each distance is forced to be at least the previous one.
     */
    public static double[] lodDistances() {
        // Chunks times 16 gives blocks: defaults 4, 7, 12 become 64, 112, 192; a medium setting of
        // 2 would give max(64, 32) = 64.
        final double full = lod(LOD_FULL_CHUNKS, 4) * 16.0;
        final double medium = Math.max(full, lod(LOD_MEDIUM_CHUNKS, 7) * 16.0);
        // Clamped against the already clamped medium, so full <= medium <= far holds for any
        // input.
        final double far = Math.max(medium, lod(LOD_FAR_CHUNKS, 12) * 16.0);
        return new double[] {full, medium, far};
    }

    private FlagClientConfig() {}
}
