/*
 * Checks the flagpole's wind as the client and server copies compute it and as the goggle tooltip
 * shows it. windBetween advances the game time until the automatic wind falls in a band, which
 * gives the weather test a known starting wind. The tests change shared state in Game.server.world
 * and FlagConfig.
 */
package com.pelsara.wind;

import static com.pelsara.FlagWorld.BASE;
import static com.pelsara.FlagWorld.send;
import static com.pelsara.FlagWorld.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.FlagConfig;
import com.pelsara.FlagWorld;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagStyle;
import com.pelsara.net.SettingsPacket;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;
import standin.Game;

class WindTest {

    private static List<String> goggles() {
        return Game.goggleTooltip(BASE).stream().map(Component::getString).toList();
    }

    /** Moves time on until the client copy's automatic wind lies within [lo, hi]. */
    private static float windBetween(float lo, float hi) {
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        // At most 4000 samples; if no time gives a wind in [lo, hi], the test fails instead of
        // looping on.
        for (long t = 0; t < 2_000_000; t += 500) {
            Game.server.world.gameTime = t;
            float w = c.getEffectiveWind(0);
            if (w >= lo && w <= hi) return w;
        }
        throw new AssertionError("no wind in " + lo + ".." + hi);
    }

    @Test
    void goggleTooltipTellsTheFlagFacts() {
        FlagWorld.assembled(3, 2);
        send(settings(0, 3, 30, 9, 50));
        // Fixed wind 3 reads as Breeze, and a 3 by 2 flag gives 6 blocks and the ratio 3 / 2 =
        // 1.50.
        assertEquals(List.of("    Flagpole:", "    Side: North", "    Wind: 3, fixed (Breeze)",
                "    Cloth: density 30%, weight Auto", "    Size: 3 long, 2 wide, 6 blocks",
                "    Weight class: Tiny", "    Format: Classic (ratio 1.50)"), goggles());

        Game.use(BASE, Direction.UP);
        FlagStyle d = FlagStyle.DEFAULT;
        // On the disassembled pole, side 1 reads as East and wind 0 as automatic. The weight 40.5
        // is shown as given, and one "No flag assembled" line replaces the size lines.
        send(new SettingsPacket(BASE, 1, 0, 30, 40.5, 0, 9, -57, 20, 13.6, 50, d.faceBrightness(),
                0, 0, 0, 0, 0, 0, 50, 1, 1, 1, false, 50, d.poleFaceBrightness()));
        List<String> lines = goggles();
        assertEquals(5, lines.size());
        assertEquals("    Side: East", lines.get(1));
        assertTrue(lines.get(2).matches("    Wind: \\d\\.\\d, automatic \\((Calm|Light breeze|Breeze|Strong wind|Storm)\\)"), lines.get(2));
        assertEquals("    Cloth: density 30%, weight 40.5%", lines.get(3));
        assertEquals("    No flag assembled", lines.get(4));
    }

    @Test
    void automaticWindChangesSmoothlyWithTimeAndDiffersPerLevel() {
        FlagWorld.assembled(3, 2);
        Level nether = new Level(false, new Level.World(
                ResourceKey.m_135785_(Registries.DIMENSION, new ResourceLocation("minecraft", "the_nether"))));
        nether.m_7731_(BASE, Game.server.m_8055_(BASE), 3);
        FlagpoleBaseBlockEntity there = (FlagpoleBaseBlockEntity) nether.m_7702_(BASE);
        FlagpoleBaseBlockEntity s = FlagWorld.server(), c = FlagWorld.client();
        // Both bounds start inverted, so the first sample replaces them.
        float min = 5, max = 1;
        int differs = 0;
        for (long t = 0; t < 400_000; t += 997) {
            Game.server.world.gameTime = t;
            nether.world.gameTime = t;
            float w = c.getEffectiveWind(0);
            // The two copies must agree exactly, and with argument 1 instead of 0 the wind may
            // move by no more than 0.02.
            assertEquals(w, s.getEffectiveWind(0));
            assertEquals(w, c.getEffectiveWind(1), 0.02);
            min = Math.min(min, w);
            max = Math.max(max, w);
            if (Math.abs(w - there.getEffectiveWind(0)) > 0.1) differs++;
        }
        assertTrue(min >= 1 && max <= 5 && max - min >= 2, min + ".." + max);
        // 997-tick steps give 402 samples, and more than 100 of them must differ by over 0.1
        // between the levels.
        assertTrue(differs > 100, "winds differing between the levels: " + differs);
    }

    @Test
    void rainAndThunderRaiseTheAutomaticWindOnly() {
        FlagWorld.assembled(3, 2);
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        float calm = windBetween(1, 2.5f);
        Game.server.world.rain = 1;
        // Full rain adds 0.6 and thunder adds 1.0 more (1.6 in all); turning the config off
        // removes both.
        assertEquals(calm + 0.6f, c.getEffectiveWind(0), 1e-5);
        Game.server.world.thunder = 1;
        assertEquals(calm + 1.6f, c.getEffectiveWind(0), 1e-5);
        FlagConfig.WEATHER_AFFECTS_WIND.set(false);
        assertEquals(calm, c.getEffectiveWind(0), 1e-5);
        FlagConfig.WEATHER_AFFECTS_WIND.set(true);

        Game.server.world.rain = Game.server.world.thunder = 0;
        windBetween(3.6f, 5);
        Game.server.world.rain = Game.server.world.thunder = 1;
        // A wind of at least 3.6 plus 1.6 would pass 5, but it is held at 5 and labelled Storm.
        assertEquals(5, c.getEffectiveWind(0));
        assertEquals("    Wind: 5.0, automatic (Storm)", goggles().get(2));

        send(settings(0, 2, 30, 9, 50));
        // A fixed setting of 2 ignores the rain and thunder that are still at 1.
        assertEquals(2, c.getEffectiveWind(0));
    }
}
