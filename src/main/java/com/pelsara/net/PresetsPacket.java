/*
 * Serialises a flagpole base's wind flag, time flag and preset list. On the server it applies them
 * to the block entity at the position once the sender, loaded-chunk and reach checks pass. Presets
 * go as a varint count followed by each preset through FlagPreset's own codec, so decode must read
 * that count before looping.
 */
package com.pelsara.net;

import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * The station's preset library plus its wind and time flags, handed to
 * {@link FlagpoleBaseBlockEntity#applyPresets}.
 *
 * <p>The size cap {@link #MAX} bounds the preset count read in decode.
 */
public record PresetsPacket(BlockPos pos, boolean windOn, boolean timeOn, List<FlagPreset> presets) {

    /** Largest preset count accepted on decode. */
    private static final int MAX = 15;

    public static void encode(PresetsPacket p, FriendlyByteBuf buf) {
        buf.m_130064_(p.pos);
        buf.writeBoolean(p.windOn);
        buf.writeBoolean(p.timeOn);
        buf.m_130130_(p.presets.size());
        for (FlagPreset f : p.presets) FlagPreset.encode(f, buf);
    }

    public static PresetsPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        boolean wind = buf.readBoolean();
        boolean time = buf.readBoolean();
        int n = buf.m_130242_();
        // The count comes from the sender, so it is checked before the list is allocated. A count
        // of 15 decodes, while 16 or a negative count throws DecoderException and no packet is
        // built.
        if (n < 0 || n > MAX) throw new DecoderException("too many presets: " + n);
        List<FlagPreset> list = new ArrayList<>(n);
        // Presets are read back in the order encode wrote them, relying on FlagPreset.decode to
        // consume what FlagPreset.encode produced so the buffer stays aligned for the next one.
        for (int i = 0; i < n; i++) list.add(FlagPreset.decode(buf));
        return new PresetsPacket(pos, wind, time, list);
    }

    public static void handle(PresetsPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (!level.m_46805_(p.pos)) return;
            // Squared distance to the block centre against 12 squared.
            if (player.m_20275_(p.pos.m_123341_() + 0.5, p.pos.m_123342_() + 0.5,
                    p.pos.m_123343_() + 0.5) > 144.0) return;

            BlockEntity be = level.m_7702_(p.pos);
            if (be instanceof FlagpoleBaseBlockEntity pole) {
                pole.applyPresets(p.windOn, p.timeOn, p.presets);
            }
        });
        c.setPacketHandled(true);
    }
}
