// Stand-in driver that renders frames of the client's block entities as the game does (host stand-in, not the real code).
package standin;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * One frame: every block entity of the client level that has a renderer is drawn through the
 * dispatcher into a recording buffer source. The view rotation goes into the model-view matrix and
 * the pose holds only (pos - camera), so recorded positions are camera-relative on the world axes,
 * and the level's light directions are set on the world axes too.
 */
public final class Frames {
    private Frames() { }

    /** Places the camera (yaw 0 looks south, positive pitch looks down). */
    public static void camera(Vec3 position, float yaw, float pitch) {
        Minecraft.m_91087_().f_91063_.m_109153_().set(position, yaw, pitch);
    }

    /** Sets what the crosshair targets (null: nothing). */
    public static void crosshair(HitResult hit) {
        Minecraft.m_91087_().f_91077_ = hit;
    }

    /** Targets a block with the crosshair, on its face toward the camera. */
    public static BlockHitResult crosshairOn(BlockPos pos) {
        Vec3 c = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        double dx = c.f_82479_ - (pos.m_123341_() + 0.5), dy = c.f_82480_ - (pos.m_123342_() + 0.5), dz = c.f_82481_ - (pos.m_123343_() + 0.5);
        Direction face = Math.abs(dy) >= Math.abs(dx) && Math.abs(dy) >= Math.abs(dz) ? (dy >= 0 ? Direction.UP : Direction.DOWN)
                : Math.abs(dx) >= Math.abs(dz) ? (dx >= 0 ? Direction.EAST : Direction.WEST) : (dz >= 0 ? Direction.SOUTH : Direction.NORTH);
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5,
                pos.m_123342_() + 0.5 + face.m_122430_() * 0.5, pos.m_123343_() + 0.5 + face.m_122431_() * 0.5), face, pos, false);
        crosshair(hit);
        return hit;
    }

    /** Renders one frame of the client level's block entities and returns the recorded buffers. */
    public static MultiBufferSource.BufferSource render(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Level level = mc.f_91073_;
        Camera cam = mc.f_91063_.m_109153_();
        RenderSystem.getProjectionMatrix().set(mc.f_91063_.projection());
        RenderSystem.getModelViewMatrix().identity().rotate(cam.viewRotation());
        Lighting.setupLevel();
        BlockEntityRenderDispatcher dispatcher = mc.m_167982_();
        dispatcher.prepare(cam);
        MultiBufferSource.BufferSource out = new MultiBufferSource.BufferSource();
        if (level == null) return out;
        Vec3 c = cam.m_90583_();
        for (BlockEntity be : level.blockEntities()) {
            if (dispatcher.getRenderer(be) == null) continue;
            BlockPos p = be.m_58899_();
            PoseStack ps = new PoseStack();
            ps.m_85837_(p.m_123341_() - c.f_82479_, p.m_123342_() - c.f_82480_, p.m_123343_() - c.f_82481_);
            dispatcher.m_112267_(be, partialTick, ps, out);
        }
        return out;
    }

    /** One line per render type: its name and vertex count. */
    public static String summary(MultiBufferSource.BufferSource frame) {
        StringBuilder sb = new StringBuilder();
        for (RenderType t : frame.types()) sb.append(t).append(": ").append(frame.vertices(t).size()).append(" vertices\n");
        return sb.toString();
    }
}
