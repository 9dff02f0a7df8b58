// Stand-in for the host's block entity renderer (host stand-in, not the real code).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void m_6922_(T be, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay); // render

    default boolean m_5932_(T be) { // drawn even when its block is outside the view
        return false;
    }

    default int m_142163_() { // view distance in blocks
        return 64;
    }
}
