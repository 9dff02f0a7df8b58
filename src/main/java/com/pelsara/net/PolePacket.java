/*
 * Carries a block position and one boolean from client to server; on the server the handler hands
 * the boolean to the flagpole base block entity's pole-with-flag setter. Decode reads the position
 * and then the boolean, the same order encode writes them.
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
 * Pole-with-flag toggle; the handler checks the sender, a loaded position and
 * a 12-block reach before touching the block entity.
 */
public record PolePacket(BlockPos pos, boolean value) {

    public static void encode(PolePacket p, FriendlyByteBuf buf) {
        buf.m_130064_(p.pos);
        buf.writeBoolean(p.value);
    }

    public static PolePacket decode(FriendlyByteBuf buf) {
        return new PolePacket(buf.m_130135_(), buf.readBoolean());
    }

    public static void handle(PolePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (!level.m_46805_(p.pos)) return;
            // Squared distance from the player to the block centre (hence the 0.5 offsets) is
            // compared with 144, which is 12 squared, so a player 13 blocks away is ignored.
            if (player.m_20275_(p.pos.m_123341_() + 0.5, p.pos.m_123342_() + 0.5,
                    p.pos.m_123343_() + 0.5) > 144.0) return;

            BlockEntity be = level.m_7702_(p.pos);
            // Any other block entity at the position, or none at all, means the packet has no
            // effect.
            if (be instanceof FlagpoleBaseBlockEntity pole) {
                pole.setPoleWithFlag(p.value);
            }
        });
        c.setPacketHandled(true);
    }
}
