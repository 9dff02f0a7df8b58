package com.pelsara.wind;

import com.pelsara.FlagConfig;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Level wind as a continuous scalar in [MIN, MAX], plus a discrete stage 1..5
 * derived from it.
 *
 * The wind is evaluated by {@link WindModel} from a seed taken from the level's
 * dimension and the game time, so the same evaluation gives the same result on
 * client and server. Rain and thunder can optionally raise it.
 */
public final class WindManager {
    private WindManager() {}

    /** Continuous wind scalar in [1, 5]. */
    public static float current(Level level, float partialTick) {
        double ticks = level.m_46467_() + (double) partialTick;
        // Seed derived from the dimension id
        long seed = level.m_46472_().m_135782_().toString().hashCode() * -7046029254386353131L ^ 0x57494e44L;
        float wind = WindModel.wind(seed, ticks, FlagConfig.windPeriodTicks());
        if (FlagConfig.weatherAffectsWind()) {
            // Added before the clamp, so weather can raise the wind only up to MAX.
            wind += 0.6F * level.m_46722_(partialTick) + 1.0F * level.m_46661_(partialTick);
        }
        return Mth.m_14036_(wind, WindModel.MIN, WindModel.MAX);
    }

    /** Discrete stage 1..5 of the given wind. */
    public static int stage(float wind) {
        // Math.round rounds halves up, so a wind of 2.5 gives stage 3.
        return Mth.m_14045_(Math.round(wind), 1, (int) WindModel.MAX);
    }
}
