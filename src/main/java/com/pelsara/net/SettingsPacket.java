/*
 * Packs every editor parameter of a flagpole base into one fixed-layout message, and on the server
 * hands all of them to the block entity's applySettings once the sender, chunk and 12-block reach
 * checks pass. The layout is the position, two varints, eight doubles, a block of per-face flag
 * doubles, ten more doubles, a boolean, pole brightness and a block of per-face pole doubles.
 * Encode and decode walk this layout in the same order with no field tags, so adding or moving a
 * field means changing the record and both methods together.
 */
package com.pelsara.net;

import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagStyle;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → server: editor parameter changes, handed to
 * {@link FlagpoleBaseBlockEntity#applySettings}.
 *
 * @param faces     six per-face values; missing entries are sent as {@code brightness}
 * @param poleFaces six per-face pole values; missing entries are sent as {@code poleBrightness}
 */
public record SettingsPacket(BlockPos pos,
                             int side, int wind,
                             double density, double weight, double folds,
                             double calmLean, double calmOffset, double calmDrop,
                             double thicknessPx,
                             double brightness, double[] faces,
                             double dx, double dy, double dz,
                             double rx, double ry, double rz,
                             double tipDroop, double su, double sv, double st,
                             boolean calmSimple, double poleBrightness, double[] poleFaces) {

    public static void encode(SettingsPacket p, FriendlyByteBuf buf) {
        buf.m_130064_(p.pos);
        // side and wind go as varints, so small non-negative values take a single byte, while
        // every double after them always takes eight bytes.
        buf.m_130130_(p.side);
        buf.m_130130_(p.wind);
        buf.writeDouble(p.density);
        buf.writeDouble(p.weight);
        buf.writeDouble(p.folds);
        buf.writeDouble(p.calmLean);
        buf.writeDouble(p.calmOffset);
        buf.writeDouble(p.calmDrop);
        buf.writeDouble(p.thicknessPx);
        buf.writeDouble(p.brightness);
        // Always writes exactly FACES doubles, whatever the array holds. A null or short array is
        // padded with brightness and extra entries are dropped; for example, faces {0.8, 0.9}
        // sends 0.8, 0.9 and then brightness for each remaining face.
        for (int i = 0; i < FlagStyle.FACES; i++) {
            buf.writeDouble(p.faces != null && p.faces.length > i ? p.faces[i] : p.brightness);
        }
        buf.writeDouble(p.dx);
        buf.writeDouble(p.dy);
        buf.writeDouble(p.dz);
        buf.writeDouble(p.rx);
        buf.writeDouble(p.ry);
        buf.writeDouble(p.rz);
        buf.writeDouble(p.tipDroop);
        buf.writeDouble(p.su);
        buf.writeDouble(p.sv);
        buf.writeDouble(p.st);
        buf.writeBoolean(p.calmSimple);
        buf.writeDouble(p.poleBrightness);
        // Same padding rule for the pole faces, with poleBrightness as the filler, so decode can
        // read a fixed count without a length prefix.
        for (int i = 0; i < FlagStyle.FACES; i++) {
            buf.writeDouble(p.poleFaces != null && p.poleFaces.length > i ? p.poleFaces[i] : p.poleBrightness);
        }
    }

    public static SettingsPacket decode(FriendlyByteBuf buf) {
        BlockPos pos = buf.m_130135_();
        int side = buf.m_130242_();
        int wind = buf.m_130242_();
        double density = buf.readDouble();
        double weight = buf.readDouble();
        double folds = buf.readDouble();
        double calmLean = buf.readDouble();
        double calmOffset = buf.readDouble();
        double calmDrop = buf.readDouble();
        double thickness = buf.readDouble();
        double brightness = buf.readDouble();
        // Decoded arrays are always FACES long, so the server side never sees null or short face
        // arrays even when the client's were.
        double[] faces = new double[FlagStyle.FACES];
        for (int i = 0; i < FlagStyle.FACES; i++) faces[i] = buf.readDouble();
        double dx = buf.readDouble();
        double dy = buf.readDouble();
        double dz = buf.readDouble();
        double rx = buf.readDouble();
        double ry = buf.readDouble();
        double rz = buf.readDouble();
        double tipDroop = buf.readDouble();
        double su = buf.readDouble();
        double sv = buf.readDouble();
        double st = buf.readDouble();
        boolean calmSimple = buf.readBoolean();
        double poleBrightness = buf.readDouble();
        double[] poleFaces = new double[FlagStyle.FACES];
        for (int i = 0; i < FlagStyle.FACES; i++) poleFaces[i] = buf.readDouble();
        return new SettingsPacket(pos, side, wind, density, weight, folds,
                calmLean, calmOffset, calmDrop, thickness, brightness, faces,
                dx, dy, dz, rx, ry, rz, tipDroop, su, sv, st, calmSimple,
                poleBrightness, poleFaces);
    }

    public static void handle(SettingsPacket p, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // The body runs later on the server thread, while setPacketHandled below is called right
        // after queuing.
        c.enqueueWork(() -> {
            ServerPlayer player = c.getSender();
            if (player == null) return;
            Level level = player.m_9236_();
            if (!level.m_46805_(p.pos)) return;
            // 144 is the squared 12-block reach, measured to the block centre.
            if (player.m_20275_(p.pos.m_123341_() + 0.5, p.pos.m_123342_() + 0.5,
                    p.pos.m_123343_() + 0.5) > 144.0) return;

            BlockEntity be = level.m_7702_(p.pos);
            if (be instanceof FlagpoleBaseBlockEntity pole) {
                pole.applySettings(p.side, p.wind, p.density, p.weight, p.folds,
                        p.calmLean, p.calmOffset, p.calmDrop, p.thicknessPx, p.brightness, p.faces,
                        p.dx, p.dy, p.dz, p.rx, p.ry, p.rz, p.tipDroop, p.su, p.sv, p.st, p.calmSimple,
                        p.poleBrightness, p.poleFaces);
            }
        });
        c.setPacketHandled(true);
    }
}
