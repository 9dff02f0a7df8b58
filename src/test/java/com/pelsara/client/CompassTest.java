/*
 * Checks the labels drawn around a flagpole base while the crosshair is on it. Text vertices from
 * Font.TEXT are read four at a time as glyph quads, sorted by colour into normal and selected, and
 * assigned to the face of the base whose label plane holds them. One test shows five labels with
 * the selected side picked out; the other shows a straight side, labelled on top with one arrow
 * glyph on each horizontal face.
 */
package com.pelsara.client;

import static com.pelsara.client.FlagFrames.frameAt;
import static com.pelsara.client.FlagFrames.settings;
import static com.pelsara.client.FlagFrames.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelsara.FlagWorld;
import com.pelsara.block.FlagSides;
import com.pelsara.flag.FlagTransform;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import standin.Frames;

class CompassTest {

    /**
     * ARGB values, compared exactly with the first vertex of each glyph quad.
     */
    private static final int WHITE = 0xFFFFFFFF, SELECTED = 0xFFFFAA00;

    @Test
    void labelsShowWhileTheCrosshairIsOnTheBaseOnePerFaceButTheBack() {
        FlagWorld.assembled(3, 2);
        Frames.crosshair(null);
        // With no crosshair target, and below with the target moved off the base, no text is
        // drawn.
        assertTrue(frameAt(8).vertices(Font.TEXT).isEmpty());
        Frames.crosshairOn(FlagWorld.BASE.m_7494_());
        assertTrue(frameAt(8).vertices(Font.TEXT).isEmpty());

        Frames.crosshairOn(FlagWorld.BASE);
        MultiBufferSource.BufferSource frame = frameAt(8);
        Map<Direction, Integer> white = glyphs(frame, WHITE), selected = glyphs(frame, SELECTED);

        // EnumMap keeps keys in Direction order, so the list order is fixed; DOWN gets no label.
        assertEquals(List.of(Direction.UP, Direction.SOUTH, Direction.WEST, Direction.EAST), List.copyOf(white.keySet()));
        assertEquals(List.of(Direction.NORTH), List.copyOf(selected.keySet()));
        // The value counts glyph quads, so the selected label has one per letter of "North".
        assertEquals("North".length(), selected.get(Direction.NORTH));
    }

    @Test
    void straightSideShowsArrowsOnTheOtherFaces() {
        FlagWorld.pole(4);
        settings(FlagSides.STRAIGHT, 0, null, FlagTransform.IDENTITY, null);
        Frames.crosshairOn(FlagWorld.BASE);
        MultiBufferSource.BufferSource frame = frameAt(8);

        // A straight side leaves no label white: "Straight" on top and an arrow glyph on each side
        // face all use the selected colour.
        assertTrue(glyphs(frame, WHITE).isEmpty());
        assertEquals(Map.of(Direction.UP, "Straight".length(), Direction.NORTH, 1, Direction.SOUTH, 1,
                Direction.WEST, 1, Direction.EAST, 1), glyphs(frame, SELECTED));
    }

    /** Glyph quads of a colour, by the face of the base whose label plane (0.51 out from its centre) holds them. */
    private static Map<Direction, Integer> glyphs(MultiBufferSource.BufferSource frame, int colour) {
        Map<Direction, Integer> out = new EnumMap<>(Direction.class);
        List<Vertex> text = frame.vertices(Font.TEXT);
        // Each glyph is one quad of four vertices, and the colour of its first vertex decides the
        // whole quad.
        for (int i = 0; i < text.size(); i += 4) {
            if (text.get(i).color() != colour) {
                continue;
            }
            for (Direction d : Direction.values()) {
                boolean onPlane = true;
                for (Vertex v : text.subList(i, i + 4)) {
                    Vec3 p = world(v);
                    BlockPos b = FlagWorld.BASE;
                    // outward is the offset from the base's centre weighed by d's three
                    // components; for a face with components (0, 0, -1) it is 0.51 when z lies
                    // 0.01 below the block's low z edge.
                    double outward = (p.f_82479_ - b.m_123341_() - 0.5) * d.m_122429_()
                            + (p.f_82480_ - b.m_123342_() - 0.5) * d.m_122430_()
                            + (p.f_82481_ - b.m_123343_() - 0.5) * d.m_122431_();
                    // The quad counts for d only if all four vertices lie on that plane within
                    // 1e-3; quads on no plane are dropped.
                    onPlane &= Math.abs(outward - 0.51) < 1e-3;
                }
                if (onPlane) {
                    out.merge(d, 1, Integer::sum);
                }
            }
        }
        return out;
    }
}
