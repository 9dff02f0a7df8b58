/*
 * Renders an assembled flag from cameras placed south of it and inspects the recorded vertices:
 * the cloth from the solid block sheet, the pole from the cutout sheet. The tests cover waving
 * over game ticks, coarser detail when the config's distance tiers shrink, culling behind the
 * camera, per-face brightness carried in vertex colour and block light, and one transform moving
 * cloth and pole alike. Each test builds its world first, then sends designer settings as a packet
 * before rendering.
 */
package com.pelsara.client;

import static com.pelsara.client.FlagFrames.cloth;
import static com.pelsara.client.FlagFrames.frameAt;
import static com.pelsara.client.FlagFrames.pole;
import static com.pelsara.client.FlagFrames.settings;
import static com.pelsara.client.FlagFrames.tip;
import static com.pelsara.client.FlagFrames.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelsara.FlagClientConfig;
import com.pelsara.FlagWorld;
import com.pelsara.flag.FlagTransform;
import com.pelsara.net.PolePacket;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import standin.Frames;
import standin.Game;

class ClothRenderTest {

    @Test
    void assembledFlagIsDrawnAsClothThatWavesInTheWind() {
        FlagWorld.assembled(3, 2);
        settings(3, FlagTransform.IDENTITY);
        List<Vertex> before = cloth(frameAt(8));
        Game.tick(10);
        List<Vertex> after = cloth(frameAt(8));

        // A cube model has 6 faces of 4 vertices, 24 in all, so more than 144 vertices means the
        // cloth is cut finer than six blocks.
        assertTrue(before.size() > 6 * 24, "cut into more pieces than six block models");
        // With wind 3 the tip reaches about z = -3, three blocks north for the 3-long flag.
        assertEquals(-3, tip(before), 0.5);
        // The count must not change across ticks so that index i pairs the same vertex in both
        // frames.
        assertEquals(before.size(), after.size());
        int moved = 0;
        for (int i = 0; i < before.size(); i++) {
            Vertex a = before.get(i), b = after.get(i);
            // A vertex counts as moved when the sum of its axis shifts exceeds 1e-3; more than
            // half must move.
            if (Math.abs(a.x() - b.x()) + Math.abs(a.y() - b.y()) + Math.abs(a.z() - b.z()) > 1e-3) {
                moved++;
            }
        }
        assertTrue(moved > before.size() / 2, moved + " of " + before.size() + " moved");
    }

    @Test
    void distanceTiersOfTheClientConfigLowerTheDetail() {
        FlagWorld.assembled(3, 2);
        // At 8 and 60 blocks the count is equal, since with the tiers restored below (4, 7 and 12
        // chunks) 60 blocks still lies inside the 64-block full tier.
        int near = cloth(frameAt(8)).size();
        int far = cloth(frameAt(60)).size();
        // Tiers of 1, 2 and 3 chunks (16, 32, 48 blocks) put the 60-block camera past the far
        // tier.
        FlagClientConfig.LOD_FULL_CHUNKS.set(1);
        FlagClientConfig.LOD_MEDIUM_CHUNKS.set(2);
        FlagClientConfig.LOD_FAR_CHUNKS.set(3);
        int coarse;
        try {
            coarse = cloth(frameAt(60)).size();
        } finally {
            FlagClientConfig.LOD_FULL_CHUNKS.set(4);
            FlagClientConfig.LOD_MEDIUM_CHUNKS.set(7);
            FlagClientConfig.LOD_FAR_CHUNKS.set(12);
        }
        assertEquals(near, far);
        assertTrue(coarse > 0 && coarse < near, coarse + " vs " + near);
    }

    @Test
    void flagBehindTheCameraIsCulled() {
        FlagWorld.assembled(3, 2);
        // frameAt looks north with yaw 180; yaw 0 from z 8 looks away from the flag.
        Frames.camera(new Vec3(0.5, 66.5, 8), 0, 0);
        assertTrue(cloth(Frames.render(0)).isEmpty());
        assertFalse(cloth(frameAt(8)).isEmpty());
    }

    @Test
    void faceBrightnessDarkensThatFaceBelowFiftyAndLightsItUpAbove() {
        FlagWorld.assembled(3, 2);
        double[] faces = {50, 50, 50, 50, 50, 50};
        faces[Direction.WEST.ordinal()] = 20;
        faces[Direction.EAST.ordinal()] = 75;
        // West face at 20, east at 75, the other four at the neutral 50.
        settings(FlagWorld.server().getSideIndex(), 3, faces, FlagTransform.IDENTITY, null);
        List<Vertex> cloth = cloth(frameAt(8));

        List<Vertex> dark = cloth.stream().filter(v -> v.red() < 255).toList();
        List<Vertex> lit = cloth.stream().filter(v -> v.blockLight() > 0).toList();
        assertFalse(dark.isEmpty());
        assertFalse(lit.isEmpty());
        for (Vertex v : dark) {
            // Darkening scales the red channel linearly: 255 * 20 / 50 = 102.
            assertEquals(255 * 20 / 50, v.red());
            assertTrue(v.nx() < -0.5f, "darkened vertex facing " + v.nx());
        }
        for (Vertex v : lit) {
            // 75 lies halfway from 50 to 100, and the lit vertices carry block light 120, half of
            // 240.
            assertEquals(240 / 2, v.blockLight());
            assertTrue(v.nx() > 0 && v.ny() > 0, "lit vertex facing " + v.nx() + ", " + v.ny());
        }
    }

    @Test
    void transformMovesClothAndPoleAlike() {
        FlagWorld.assembled(3, 2);
        // Sent so the pole is drawn with the flag and can be compared under the transform.
        FlagWorld.send(new PolePacket(FlagWorld.BASE, true));
        settings(3, FlagTransform.IDENTITY);
        MultiBufferSource.BufferSource still = frameAt(8);
        List<Vertex> cloth = cloth(still), pole = pole(still);
        // a half turn about the hoist edge at x 0.5, z 0, then 2 east: (x, y, z) -> (3 - x, y, -z)
        settings(3, FlagTransform.of(2, 0, 0, 0, 180, 0, 1, 1, 1));
        MultiBufferSource.BufferSource turned = frameAt(8);

        // The pole draws as four 24-vertex cubes.
        assertEquals(4 * 24, pole.size());
        assertTurned(cloth, cloth(turned));
        assertTurned(pole, pole(turned));
    }

    /**
     * Compares the two lists index by index in world coordinates; for example the hoist edge at x
     * 0.5 goes to 3 - 0.5 = 2.5, two blocks east.
     */
    private static void assertTurned(List<Vertex> still, List<Vertex> turned) {
        assertEquals(still.size(), turned.size());
        for (int i = 0; i < still.size(); i++) {
            Vec3 a = world(still.get(i)), b = world(turned.get(i));
            assertEquals(3 - a.f_82479_, b.f_82479_, 1e-3);
            assertEquals(a.f_82480_, b.f_82480_, 1e-3);
            assertEquals(-a.f_82481_, b.f_82481_, 1e-3);
        }
    }
}
