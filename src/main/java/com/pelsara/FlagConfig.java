/*
 * Builds the server config spec in three sections: assembly limits, automatic wind, and the block
 * counts where flag weight classes begin. Pelsara registers it as a SERVER config. Helper getters
 * convert or copy values and fall back to fixed values when reading throws IllegalStateException
 * before load. The assembly limits have no helper and are read straight from their fields.
 */
package com.pelsara;

import com.pelsara.flag.FlagWeightClass;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Server configuration of the Pelsara mod: assembly limits, wind and weight classes.
 */
public final class FlagConfig {

    /**
     * Registered as a SERVER config in Pelsara, so values follow the server, not each client.
     */
    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.IntValue MAX_BLOCKS;
    public static final ForgeConfigSpec.IntValue MAX_POLE_LENGTH;
    public static final ForgeConfigSpec.IntValue MAX_THICKNESS;

    public static final ForgeConfigSpec.IntValue WIND_PERIOD_SECONDS;
    public static final ForgeConfigSpec.BooleanValue WEATHER_AFFECTS_WIND;

    /**
     * The four thresholds are each limited to 1..100000 separately, so the spec does not force
     * them into ascending order.
     */
    public static final ForgeConfigSpec.IntValue LIGHT_FROM;
    public static final ForgeConfigSpec.IntValue MEDIUM_FROM;
    public static final ForgeConfigSpec.IntValue HEAVY_FROM;
    public static final ForgeConfigSpec.IntValue MASSIVE_FROM;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("assembly");
        MAX_BLOCKS = b.comment("Maximum number of blocks in one flag")
                .defineInRange("maxBlocks", 4096, 1, 65536);
        MAX_POLE_LENGTH = b.comment("Maximum number of pole blocks above the base that are scanned for glued flag blocks")
                .defineInRange("maxPoleLength", 128, 1, 512);
        MAX_THICKNESS = b.comment("Maximum flag thickness in blocks (1 = flat cloth)")
                .defineInRange("maxThickness", 1, 1, 8);
        b.pop();

        b.push("wind");
        WIND_PERIOD_SECONDS = b.comment("Typical time between automatic wind changes, seconds (wind 1 = calm, 5 = storm). "
                        + "Every period the wind may switch to a new stage: 2 and 3 are the most frequent, 4 is rarer, "
                        + "1 and 5 are very rare")
                .defineInRange("windPeriodSeconds", 180, 20, 7200);
        WEATHER_AFFECTS_WIND = b.comment("Rain and thunderstorms make the automatic wind stronger")
                .define("weatherAffectsWind", true);
        b.pop();

        b.push("weight");
        LIGHT_FROM = b.comment("Flag weight classes by block count. Below the first number a flag is TINY")
                .defineInRange("lightFrom", 9, 1, 100000);
        MEDIUM_FROM = b.defineInRange("mediumFrom", 25, 1, 100000);
        HEAVY_FROM = b.defineInRange("heavyFrom", 50, 1, 100000);
        MASSIVE_FROM = b.defineInRange("massiveFrom", 150, 1, 100000);
        b.pop();

        SPEC = b.build();
    }

    public static int windPeriodTicks() {
        try {
            // Seconds to ticks at 20 per second: the default 180 s gives 3600, which matches the
            // fallback below; the 20..7200 s range yields 400..144000 ticks, well inside int.
            return WIND_PERIOD_SECONDS.get() * 20;
        } catch (IllegalStateException e) {
            return 3600; // spec not loaded
        }
    }

    public static boolean weatherAffectsWind() {
        try {
            return WEATHER_AFFECTS_WIND.get();
        } catch (IllegalStateException e) {
            return true;
        }
    }

    public static int[] weightThresholds() {
        try {
            // Order is light, medium, heavy, massive, and a new array is built on every call, so
            // callers may change it freely.
            return new int[]{LIGHT_FROM.get(), MEDIUM_FROM.get(), HEAVY_FROM.get(), MASSIVE_FROM.get()};
        } catch (IllegalStateException e) {
            // The shared default array is cloned so a caller writing to the result cannot alter
            // it.
            return FlagWeightClass.DEFAULT_THRESHOLDS.clone();
        }
    }

    private FlagConfig() {}
}
