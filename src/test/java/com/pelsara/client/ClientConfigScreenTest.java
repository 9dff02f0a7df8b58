/*
 * Drives the mod's client config screen inside a simulated game and UI, opening it from the mods
 * list or from a button on the video settings screen. Each test sets sliders by clicking where
 * their track shows a value, then leaves with Done or Ui.close. It then checks both the live
 * FlagClientConfig values and the text saved to pelsara-client.toml in the loader's config
 * directory. The game is started, or a flag world assembled, before the screen is opened.
 */
package com.pelsara.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;

import com.pelsara.FlagClientConfig;
import com.pelsara.FlagWorld;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Frames;
import standin.Game;
import standin.Loader;
import standin.Ui;

class ClientConfigScreenTest {

    /**
     * Reads the whole file again on every call, so each assertion sees what the last close wrote.
     */
    private static String file() throws IOException {
        return Files.readString(Loader.configDir().resolve("pelsara-client.toml"));
    }

    /** Clicks a slider of the config screen where its track shows the value. */
    private static void set(String key, int value, int min, int max) {
        AbstractWidget s = Ui.find(key);
        assertNotNull(s, key);
        // The click lands at m_252754_() + 4 plus the share (value - min) / (max - min) of
        // m_5711_() - 8, at 10 below m_252907_(). For example, lod_full 5 in 1..64 on a 200-wide
        // widget gives 4 + 192 * 4 / 63, about 16.2 in from m_252754_().
        Ui.click(s.m_252754_() + 4 + (s.m_5711_() - 8) * (value - min) / (double) (max - min), s.m_252907_() + 10, 0);
    }

    @Test
    void theModsListOpensTheConfigScreenAndDoneSavesTheClientFile() throws IOException {
        Game.start(false);
        assertInstanceOf(FlagClientConfigScreen.class, Ui.openModConfig(null));
        set("pelsara.config.lod_full", 5, 1, 64);
        Ui.click("pelsara.config.gpu_packs");
        // The label shows the tier in chunks and, in brackets, 5 * 16 = 80 blocks.
        assertNotNull(Ui.find("Full detail up to: 5 (80)"));
        Ui.click("gui.done");
        // The screen was opened with a null parent, so Done leaves no screen open.
        assertNull(Ui.screen());
        assertTrue(file().contains("lodFullChunks = 5"), file());
        assertTrue(file().contains("gpuWithShaderPack = true"));
    }

    @Test
    void theVideoSettingsButtonOpensTheConfigScreenAndDoneReturnsThere() throws IOException {
        Game.start(false);
        VideoSettingsScreen video = Ui.open(new VideoSettingsScreen(null), 427, 240);
        AbstractWidget button = Ui.find("pelsara.config.button");
        // On a 427-wide screen the button's m_252754_ must be 427 - 104 = 323.
        assertEquals(427 - 104, button.m_252754_());
        Ui.click(button, 0);
        assertInstanceOf(FlagClientConfigScreen.class, Ui.screen());
        Ui.click("pelsara.config.gpu");
        Ui.click("gui.done");
        // Done returns to the very video screen instance that opened the config screen.
        assertEquals(video, Ui.screen());
        assertFalse(FlagClientConfig.gpuDeform());
        assertTrue(file().contains("gpuDeform = false"));
    }

    @Test
    void closingRaisesLaterTiersToTheEarlierOnes() throws IOException {
        Game.start(false);
        Ui.openModConfig(null);
        set("pelsara.config.lod_full", 10, 1, 64);
        set("pelsara.config.lod_medium", 7, 1, 64);
        set("pelsara.config.lod_far", 5, 1, 64);
        // The tiers were set out of order (full 10, medium 7, far 5); closing raises medium and
        // far to 10, so all three distances are 10 * 16 = 160 blocks.
        Ui.close();
        assertArrayEquals(new double[] {160, 160, 160}, FlagClientConfig.lodDistances());
        assertTrue(file().contains("lodMediumChunks = 10") && file().contains("lodFarChunks = 10"), file());
        Ui.openModConfig(null);
        // Reopening shows the raised far tier, so the raise was saved and not only applied live.
        assertNotNull(Ui.find("Coarsest from: 10 (160)"));
    }

    @Test
    void movingTheBudgetDropsTheRenderCacheAndOtherEditsKeepIt() throws IOException {
        // A 5x4 flag seen from this camera gives the reference count at the starting budget.
        FlagWorld.assembled(5, 4);
        Frames.camera(new Vec3(8, 67, -2), 90, 10);
        int fine = Frames.render(0).count();
        // Setting the value directly does not drop cached render output, which is why the frame
        // after the tier edit still matches fine although the budget is already 500.
        FlagClientConfig.DETAIL_BUDGET.set(500);

        Ui.openModConfig(null);
        set("pelsara.config.lod_full", 6, 1, 64);
        Ui.close();
        // A tier edit keeps the cache: the count is unchanged even though the budget is now 500.
        assertEquals(fine, Frames.render(0).count());

        Ui.openModConfig(null);
        set("pelsara.config.budget", 600, 500, 50_000);
        assertNotNull(Ui.find("Detail budget: 600"));
        Ui.close();
        // Moving the budget slider drops the cache, so this frame is rebuilt under 600 and counts
        // less than before.
        assertTrue(Frames.render(0).count() < fine);
        assertTrue(file().contains("detailBudget = 600"));
    }
}
