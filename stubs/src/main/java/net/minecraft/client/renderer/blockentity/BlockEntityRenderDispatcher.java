// Stand-in for the host's block entity render dispatcher (host stand-in, not the real code).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.Vec3;

/** Finds the registered renderer of a block entity and calls it with the light of its position. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> renderers = new HashMap<>();
    private Camera camera;

    public BlockEntityRenderDispatcher() { }

    /** Per frame: the camera that the view distance is measured from. */
    public void prepare(Camera camera) {
        this.camera = camera;
    }

    /** The renderer for a block entity, created from its registered provider on first use; null when none. */
    @SuppressWarnings("unchecked")
    public synchronized <E extends BlockEntity> BlockEntityRenderer<E> getRenderer(E be) {
        BlockEntityType<?> type = be.m_58903_();
        BlockEntityRenderer<?> r = renderers.get(type);
        if (r == null) {
            BlockEntityRendererProvider<?> p = BlockEntityRenderers.provider(type);
            if (p == null) return null;
            r = p.create(new BlockEntityRendererProvider.Context(Minecraft.m_91087_().m_91289_()));
            renderers.put(type, r);
        }
        return (BlockEntityRenderer<E>) r;
    }

    /** Renders a block entity within its renderer's view distance of the camera (any distance before a camera is set). */
    public <E extends BlockEntity> void m_112267_(E be, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        BlockEntityRenderer<E> r = getRenderer(be);
        if (r == null) return;
        if (camera != null) {
            Vec3 c = camera.m_90583_();
            double dx = be.m_58899_().m_123341_() + 0.5 - c.f_82479_, dy = be.m_58899_().m_123342_() + 0.5 - c.f_82480_,
                    dz = be.m_58899_().m_123343_() + 0.5 - c.f_82481_;
            double d = r.m_142163_();
            if (dx * dx + dy * dy + dz * dz >= d * d) return;
        }
        Level lv = be.m_58904_();
        int light = lv != null ? LevelRenderer.m_109541_(lv, be.m_58899_()) : 15 << 20 | 15 << 4;
        r.m_6922_(be, partialTick, poseStack, buffer, light, OverlayTexture.f_118083_);
    }
}
