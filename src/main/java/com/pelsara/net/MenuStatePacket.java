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
 * Menu memory: the editor page, advanced group and mounted-prop sub-stage
 * stored on the block entity so the editor can reopen where it was left.
 *
 * <p>{@code propStage} is the mounted-prop sub-stage (-1 = none).
 */
public record MenuStatePacket(BlockPos pos, int page, int advGroup, int propStage) {

    /**
     * Field order here is the wire format and must match decode exactly.
     */
    public static void encode(MenuStatePacket p, FriendlyByteBuf buf) {
        buf.m_130064_(p.pos);
        buf.m_130130_(p.page);
        buf.m_130130_(p.advGroup);
        buf.m_130130_(p.propStage + 1); // -1 = none → 0 on the wire
    }

    /**
     * Reads in encode's order. Subtracting 1 undoes the shift, so a wire 0 comes back as the -1
     * "none" stage.
     */
    public static MenuStatePacket decode(FriendlyByteBuf buf) {
        return new MenuStatePacket(buf.m_130135_(), buf.m_130242_(),
                buf.m_130242_(), buf.m_130242_() - 1);
    }

    public static void handle(MenuStatePacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The sender, load and reach checks and the block-entity write all run inside the queued
        // task, not in the network callback.
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (!level.m_46805_(p.pos)) return;
            // Squared distance from the block centre against 144, which is 12 squared, so requests
            // from more than 12 blocks away are dropped.
            if (player.m_20275_(p.pos.m_123341_() + 0.5, p.pos.m_123342_() + 0.5,
                    p.pos.m_123343_() + 0.5) > 144.0) return;

            BlockEntity be = level.m_7702_(p.pos);
            if (be instanceof FlagpoleBaseBlockEntity pole) {
                pole.setMenuState(p.page, p.advGroup, p.propStage);
            }
        });
        c.setPacketHandled(true);
    }
}
