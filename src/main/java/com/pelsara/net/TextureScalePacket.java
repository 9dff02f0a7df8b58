/*
 * Sends one boolean for a block position from client to server. The handler queues its work and,
 * if the checks pass, passes the value to the flagpole base block entity's texture-scale setter.
 */
package com.pelsara.net;

import com.pelsara.block.FlagpoleBaseBlockEntity;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Texture-scale toggle, handed to {@link FlagpoleBaseBlockEntity#setTextureScale}.
 *
 * <p>The handler checks the sender, a loaded position and a 12-block reach
 * before touching the block entity.
 */
public record TextureScalePacket(BlockPos pos, boolean value) {

    public static void encode(TextureScalePacket p, FriendlyByteBuf buf) {
        buf.m_130064_(p.pos);
        buf.writeBoolean(p.value);
    }

    public static TextureScalePacket decode(FriendlyByteBuf buf) {
        return new TextureScalePacket(buf.m_130135_(), buf.readBoolean());
    }

    public static void handle(TextureScalePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // enqueueWork defers the lambda to the server's main thread, so the world and block entity
        // are read and changed there rather than on the network thread.
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (!level.m_46805_(p.pos)) return;
            // Squared distance to the block centre compared with 12 squared.
            if (player.m_20275_(p.pos.m_123341_() + 0.5, p.pos.m_123342_() + 0.5,
                    p.pos.m_123343_() + 0.5) > 144.0) return;

            BlockEntity be = level.m_7702_(p.pos);
            if (be instanceof FlagpoleBaseBlockEntity pole) {
                pole.setTextureScale(p.value);
            }
        });
        // Marked handled right after queuing, before the queued work has run.
        c.setPacketHandled(true);
    }
}
