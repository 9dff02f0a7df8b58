/*
 * Checks the vertices drawn for the cloth and the pole through the FlagFrames helpers. Drawn cubes
 * are mapped back to block cells by their lowest corner and compared with the flag's captured
 * entries. The pole tests check how face brightness maps to colour and light, and which faces
 * remain when texture scale resamples a pole of partial blocks as opposed to full ones.
 */
package com.pelsara.client;

import static com.pelsara.client.FlagFrames.cloth;
import static com.pelsara.client.FlagFrames.frameAt;
import static com.pelsara.client.FlagFrames.pole;
import static com.pelsara.client.FlagFrames.settings;
import static com.pelsara.client.FlagFrames.world;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.pelsara.FlagClientConfig;
import com.pelsara.FlagWorld;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagData;
import com.pelsara.flag.FlagTransform;
import com.pelsara.net.PolePacket;
import com.pelsara.net.TextureScalePacket;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import standin.Game;

class StaticAndPoleRenderTest {

    @Test
    void staticFlagDrawsEveryCapturedBlock() {
        FlagWorld.assembled(3, 2);
        FlagClientConfig.ANIMATED.set(false);
        List<Vertex> cloth;
        // The finally restores ANIMATED even if the capture throws, so the static setting never
        // reaches later tests.
        try {
            cloth = cloth(frameAt(8));
        } finally {
            FlagClientConfig.ANIMATED.set(true);
        }
        Set<BlockPos> captured = new HashSet<>();
        for (FlagData.Entry e : FlagWorld.client().getFlag().entries()) {
            // Each entry's rel is an offset from BASE, so adding it to BASE gives the world cell
            // of the entry.
            captured.add(FlagWorld.BASE.m_121955_(e.rel()));
        }
        Set<BlockPos> drawn = new HashSet<>();
        // Each cube is 6 quads of 4 vertices, so cloth vertices are taken in runs of 24; a length
        // that is not a multiple of 24 makes subList throw.
        for (int i = 0; i < cloth.size(); i += 24) {
            drawn.add(cubeAt(cloth.subList(i, i + 24)));
        }
        // A 3 by 2 flag is 6 cubes, which is 144 vertices.
        assertEquals(6 * 24, cloth.size());
        assertEquals(captured, drawn);
    }

    @Test
    void poleDrawnWithTheFlagTakesItsFaceBrightness() {
        FlagWorld.assembled(3, 2);
        FlagWorld.send(new PolePacket(FlagWorld.BASE, true));
        // Brightness is indexed by Direction ordinal: 50 on most faces, 20 on west and 100 on up.
        double[] poleFaces = {50, 50, 50, 50, 50, 50};
        poleFaces[Direction.WEST.ordinal()] = 20;
        poleFaces[Direction.UP.ordinal()] = 100;
        settings(FlagWorld.server().getSideIndex(), 3, null, FlagTransform.IDENTITY, poleFaces);
        List<Vertex> pole = pole(frameAt(8));

        assertEquals(Blocks.f_50016_, Game.block(FlagWorld.BASE.m_7494_()));
        // Four pole cubes of 24 vertices each.
        assertEquals(4 * 24, pole.size());
        for (Vertex v : pole) {
            boolean west = v.nx() < -0.5f, up = v.ny() > 0.5f;
            // Brightness under 50 darkens the colour in proportion, so west gets 255 * 20 / 50 =
            // 102 in integer maths. Brightness over 50 does not raise the colour past 255; it
            // shows as block light 240 on the up faces. Sky light is 240 on every face.
            assertEquals(west ? 255 * 20 / 50 : 255, v.red());
            assertEquals(up ? 240 : 0, v.blockLight());
            assertEquals(240, v.skyLight());
        }
    }

    @Test
    void flatCubesOnlyForRepeatedPartialSources() {
        // doubled in both directions, the pole grows a column to the south (z 1); its cells at
        // z 1 alternate first and repeated sources, those at z 0 all repeat
        List<Vertex> fence = resampledPole(Blocks.OAK_FENCE);
        // Fence cells that only repeat draw just 2 up or down faces in column z 0, while the mixed
        // column z 1 draws 16. Glass draws 16 in both columns, so the reduction comes only from a
        // repeated partial source.
        assertEquals(2, horizontalFaces(fence, 0));
        assertEquals(16, horizontalFaces(fence, 1));

        List<Vertex> glass = resampledPole(Blocks.GLASS);
        assertEquals(16, horizontalFaces(glass, 0));
        assertEquals(16, horizontalFaces(glass, 1));
    }

    private static List<Vertex> resampledPole(Block block) {
        FlagWorld.pole(4);
        // Stacks the given block on cells 1 to 4 above BASE, where the pole of height 4 stands.
        for (int y = 1; y <= 4; y++) {
            Game.setBlock(FlagWorld.BASE.m_5484_(Direction.UP, y), block.m_49966_());
        }
        FlagWorld.cloth(4, 3, 2);
        // The base is used and the game ticked before the packets are sent, so they act on an
        // assembled flag. Scale factors 2, 2 and 1 double the grid in two directions.
        Game.use(FlagWorld.BASE, Direction.UP);
        Game.tick();
        FlagWorld.send(new PolePacket(FlagWorld.BASE, true));
        FlagWorld.send(new TextureScalePacket(FlagWorld.BASE, true));
        settings(3, FlagTransform.of(0, 0, 0, 0, 0, 0, 2, 2, 1));
        return pole(frameAt(8));
    }

    /** Up and down faces drawn in the pole column at z {@code z}. */
    private static int horizontalFaces(List<Vertex> pole, int z) {
        int n = 0;
        // Pole vertices are taken as quads of 4; a normal y above 0.5 in size marks an up or down
        // face.
        for (int i = 0; i < pole.size(); i += 4) {
            List<Vertex> quad = pole.subList(i, i + 4);
            if (Math.abs(quad.get(0).ny()) > 0.5f && cubeAt(quad).m_123343_() == z) {
                n++;
            }
        }
        return n;
    }

    /** The block cell holding these vertices (the cell of their lowest corner). */
    private static BlockPos cubeAt(List<Vertex> vertices) {
        double x = Double.MAX_VALUE, y = Double.MAX_VALUE, z = Double.MAX_VALUE;
        for (Vertex v : vertices) {
            Vec3 p = world(v);
            x = Math.min(x, p.f_82479_);
            y = Math.min(y, p.f_82480_);
            z = Math.min(z, p.f_82481_);
        }
        // Rounding the lowest corner absorbs small float error from world(v), so it lands on the
        // cell's integer corner.
        return new BlockPos((int) Math.round(x), (int) Math.round(y), (int) Math.round(z));
    }
}
