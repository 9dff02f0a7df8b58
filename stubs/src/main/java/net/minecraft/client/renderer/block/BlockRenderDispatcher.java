// Stand-in for the host's block render dispatcher (host stand-in, not the real code). Every block gets a plain unit cube.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.ChunkRenderTypeSet;
import net.minecraftforge.client.RenderTypeHelper;
import net.minecraftforge.client.model.data.ModelData;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockRenderDispatcher {
    private final Map<Block, BakedModel> models = new HashMap<>();

    public BlockRenderDispatcher() { }

    /**
     * All states of a block share one model, a blank unit cube, whereas Minecraft returns the
     * baked model for the exact state from its model manager.
     */
    public synchronized BakedModel m_110910_(BlockState state) { // the block's model
        return models.computeIfAbsent(state.m_60734_(), CubeModel::new);
    }

    /** Draws a block's model at the pose's origin through the entity render types (or the given type). */
    public void renderSingleBlock(BlockState state, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay,
                                  ModelData data, RenderType renderType) {
        // Only MODEL shapes are drawn, so blocks animated by a block entity draw nothing here;
        // Minecraft renders those through the item renderer.
        if (state.m_60799_() != RenderShape.MODEL) return;
        BakedModel model = m_110910_(state);
        RandomSource rand = RandomSource.m_216327_();
        rand.m_188584_(42L);
        for (RenderType rt : model.getRenderTypes(state, rand, data)) {
            VertexConsumer vc = buffers.m_6299_(renderType != null ? renderType : RenderTypeHelper.getEntityRenderType(rt, false));
            for (int di = -1; di < 6; di++) {
                rand.m_188584_(42L);
                for (BakedQuad q : model.getQuads(state, di < 0 ? null : Direction.values()[di], rand, data, rt)) {
                    int c = q.m_111304_() ? Minecraft.m_91087_().m_91298_().m_92577_(state, null, null, q.m_111305_()) : -1;
                    vc.m_85987_(poseStack.m_85850_(), q, (c >> 16 & 255) / 255f, (c >> 8 & 255) / 255f, (c & 255) / 255f, light, overlay);
                }
            }
        }
    }

    /** A full unit cube: one quad per face, the block's own blank sprite, tinted when the block has a colour. */
    static final class CubeModel implements BakedModel {
        private final TextureAtlasSprite sprite;
        private final ChunkRenderTypeSet types;
        private final Map<Direction, List<BakedQuad>> faces = new EnumMap<>(Direction.class);

        CubeModel(Block block) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
            sprite = Minecraft.m_91087_().m_91258_(TextureAtlas.f_118259_)
                    .apply(id == null ? new ResourceLocation("minecraft", "missingno")
                            : new ResourceLocation(id.m_135827_(), "block/" + id.m_135815_()));
            types = ChunkRenderTypeSet.of(block.m_49966_().m_60815_() ? RenderType.solid() : RenderType.cutout());
            int tint = Minecraft.m_91087_().m_91298_().has(block) ? 0 : -1;
            for (Direction d : Direction.values()) {
                faces.put(d, List.of(new BakedQuad(face(d, sprite), tint, d, sprite, true)));
            }
        }

        /** Corners counter-clockwise seen from outside, as x y z triples, uv going (0,0) (0,1) (1,1) (1,0). */
        private static int[] face(Direction d, TextureAtlasSprite s) {
            String c = switch (d) {
                case DOWN -> "001000100101";
                case UP -> "010011111110";
                case NORTH -> "110100000010";
                case SOUTH -> "011001101111";
                case WEST -> "010000001011";
                case EAST -> "111101100110";
            };
            float[] us = {s.m_118409_(), s.m_118409_(), s.m_118410_(), s.m_118410_()};
            float[] vs = {s.m_118411_(), s.m_118412_(), s.m_118412_(), s.m_118411_()};
            int normal = (d.m_122429_() * 127 & 255) | (d.m_122430_() * 127 & 255) << 8 | (d.m_122431_() * 127 & 255) << 16;
            int[] v = new int[32];
            for (int k = 0; k < 4; k++) {
                int o = k * 8;
                for (int a = 0; a < 3; a++) v[o + a] = Float.floatToRawIntBits(c.charAt(k * 3 + a) - '0');
                v[o + 3] = -1;
                v[o + 4] = Float.floatToRawIntBits(us[k]);
                v[o + 5] = Float.floatToRawIntBits(vs[k]);
                v[o + 7] = normal;
            }
            return v;
        }

        @Override
        public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource rand, ModelData data, RenderType type) {
            if (side == null || (type != null && !types.contains(type))) return List.of();
            return faces.get(side);
        }

        @Override
        public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
            return types;
        }

        @Override
        public TextureAtlasSprite getParticleIcon(ModelData data) {
            return sprite;
        }
    }
}
