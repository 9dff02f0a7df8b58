package com.pelsara;

import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagStyle;
import com.pelsara.net.SettingsPacket;
import com.pelsara.net.WindNetwork;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.contraptions.glue.SuperGlueEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import standin.Game;

/** Builds the usual test scene in a fresh stand-in game: a base facing up with a fence pole above it. */
public final class FlagWorld {

    public static final BlockPos BASE = new BlockPos(0, 64, 0);

    private FlagWorld() {}

    /** A fresh world with a stone floor, the base placed by the player and a fence pole of {@code pole} blocks. */
    public static void pole(int pole) {
        pole(pole, false);
    }

    /** The same, in GPU mode when {@code gpu} (a GL context is opened before the mod loads). */
    public static void pole(int pole, boolean gpu) {
        Game.start(gpu);
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                Game.setBlock(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_());
            }
        }
        Game.stand(new Vec3(0.5, 64, 3.5), new Vec3(0, 0, -1));
        Game.hold(new ItemStack(ModRegistry.FLAGPOLE_BASE_ITEM.get()));
        Game.place(BASE.m_5484_(Direction.DOWN, 1), Direction.UP, false);
        for (int y = 1; y <= pole; y++) {
            Game.setBlock(BASE.m_5484_(Direction.UP, y), Blocks.OAK_FENCE.m_49966_());
        }
        Game.hold(ItemStack.f_41583_);
    }

    /** Wool cells {@code len} long and {@code rows} high on the pole's north side, top row at the pole's top, glued to the pole. */
    public static void cloth(int pole, int len, int rows) {
        for (int y = pole - rows + 1; y <= pole; y++) {
            for (int z = 1; z <= len; z++) {
                Game.setBlock(BASE.m_5484_(Direction.UP, y).m_5484_(Direction.NORTH, z), Blocks.wool("red").m_49966_());
            }
        }
        Game.glue(BASE.m_5484_(Direction.UP, pole - rows + 1), BASE.m_5484_(Direction.UP, pole).m_5484_(Direction.NORTH, len));
    }

    /** The usual scene with a {@code len} x {@code rows} flag assembled by an empty-hand click on the base. */
    public static FlagpoleBaseBlockEntity assembled(int len, int rows) {
        return assembled(len, rows, false);
    }

    /** The same, in GPU mode when {@code gpu}. */
    public static FlagpoleBaseBlockEntity assembled(int len, int rows, boolean gpu) {
        pole(4, gpu);
        cloth(4, len, rows);
        Game.use(BASE, Direction.UP);
        Game.tick();
        return server();
    }

    /** The designer's settings for the base: defaults but for the given values (faces follow the brightness). */
    public static SettingsPacket settings(int side, int wind, double density, double calmLean, double brightness) {
        FlagStyle d = FlagStyle.DEFAULT;
        return new SettingsPacket(BASE, side, wind, density, d.weight(), d.folds(), calmLean, d.calmOffset(),
                d.calmDrop(), d.thicknessPx(), brightness, FlagStyle.uniformFaces(brightness), 0, 0, 0, 0, 0, 0,
                d.tipDroop(), 1, 1, 1, false, 50, FlagStyle.uniformFaces(50));
    }

    /** Sends a packet to the server as the client does, then runs a tick. */
    public static void send(Object packet) {
        WindNetwork.CHANNEL.sendToServer(packet);
        Game.tick();
    }

    /** Right-clicks the base at {@code pos} with a wrench, which opens its designer. */
    public static void openDesigner(BlockPos pos) {
        Game.hold(AllItems.WRENCH.asStack());
        Game.use(pos, Direction.UP);
    }

    /** The server's block states from BASE + (-6, {@code y0}, -6) to BASE + (6, 9, 6). */
    public static List<BlockState> blocks(int y0) {
        List<BlockState> out = new ArrayList<>();
        for (BlockPos p : BlockPos.m_121940_(BASE.m_7918_(-6, y0, -6), BASE.m_7918_(6, 9, 6))) out.add(Game.server.m_8055_(p));
        return out;
    }

    /** The boxes of the Super Glue entities on the server. */
    public static List<AABB> glue() {
        return Game.server.entities().stream().filter(e -> e instanceof SuperGlueEntity).map(Entity::m_20191_).toList();
    }

    /** The last action-bar message the player was sent. */
    public static String lastMessage() {
        return Game.player.actionBar.get(Game.player.actionBar.size() - 1).getString();
    }

    public static FlagpoleBaseBlockEntity server() {
        return (FlagpoleBaseBlockEntity) Game.server.m_7702_(BASE);
    }

    public static FlagpoleBaseBlockEntity client() {
        return (FlagpoleBaseBlockEntity) Game.client.m_7702_(BASE);
    }
}
