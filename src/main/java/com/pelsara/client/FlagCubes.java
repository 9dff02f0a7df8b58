package com.pelsara.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flat cubes: a pole block drawn as a plain unit cube with its particle sprite on every face, for
 * resampled poles that repeat a block whose model does not fill its cell.
 */
final class FlagCubes {

    /**
     * Corners of each face in Direction order (down, up, north, south, west, east), seen from
     * outside: top left, bottom left, bottom right, top right. That order is counter-clockwise
     * and takes the sprite's (u0, v0), (u0, v1), (u1, v1), (u1, v0).
     */
    private static final int[][] FACES = {
            {0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 1}, // down: u along x, v against z
            {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0}, // up: u along x, v along z
            {1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0}, // north
            {0, 1, 1, 0, 0, 1, 1, 0, 1, 1, 1, 1}, // south
            {0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 1, 1}, // west
            {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 1, 0}, // east
    };

    private FlagCubes() {}

    /**
     * One full-face quad per direction that {@code culled} keeps, in the BLOCK vertex layout (8
     * ints a vertex: position 0-2, color 3, uv 4-5, light 6, normal 7). Possibly empty, never null.
     */
    static List<BakedQuad> quads(TextureAtlasSprite sprite, boolean tinted, Predicate<Direction> culled) {
        List<BakedQuad> out = new ArrayList<>();
        float[] u = {sprite.m_118409_(), sprite.m_118409_(), sprite.m_118410_(), sprite.m_118410_()};
        float[] v = {sprite.m_118411_(), sprite.m_118412_(), sprite.m_118412_(), sprite.m_118411_()};
        for (Direction d : Direction.values()) {
            if (culled.test(d)) {
                continue;
            }
            int[] c = FACES[d.ordinal()];
            // The normal packs as signed bytes x, y, z. Example: UP gives 0x00007F00.
            int normal = (d.m_122429_() * 127 & 0xFF) | (d.m_122430_() * 127 & 0xFF) << 8
                    | (d.m_122431_() * 127 & 0xFF) << 16;
            int[] vd = new int[32];
            for (int k = 0; k < 4; k++) {
                int o = k * 8;
                vd[o] = Float.floatToRawIntBits(c[k * 3]);
                vd[o + 1] = Float.floatToRawIntBits(c[k * 3 + 1]);
                vd[o + 2] = Float.floatToRawIntBits(c[k * 3 + 2]);
                vd[o + 3] = -1; // white; the tint is applied when the quad is drawn
                vd[o + 4] = Float.floatToRawIntBits(u[k]);
                vd[o + 5] = Float.floatToRawIntBits(v[k]);
                vd[o + 7] = normal;
            }
            out.add(new BakedQuad(vd, tinted ? 0 : -1, d, sprite, true));
        }
        return out;
    }

    /**
     * True when the block is drawn as a model that does not fill its cell (slabs, stairs,
     * fences, panes, walls, carpets); false for full cubes and on any exception.
     */
    static boolean partial(BlockState state, BlockGetter view, BlockPos worldPos) {
        try {
            return state.m_60799_() == RenderShape.MODEL && !Block.m_49916_(state.m_60808_(view, worldPos));
        } catch (Exception e) {
            return false;
        }
    }
}
