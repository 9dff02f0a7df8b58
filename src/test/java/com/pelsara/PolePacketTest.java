/*
 * Tests the pole packet and the guards every base packet passes on the server. PolePacket moves
 * the pole's glued blocks into the assembled flag and back, with their glue. All five packet kinds
 * are ignored from a player too far away or for a base in an unloaded area. Each packet is sent
 * through FlagWorld.send, which ticks so the client copy is synced before it is read.
 */
package com.pelsara;

import static com.pelsara.FlagWorld.glue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.pelsara.net.MenuStatePacket;
import com.pelsara.net.PolePacket;
import com.pelsara.net.PresetsPacket;
import com.pelsara.net.TextureScalePacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import standin.Game;

class PolePacketTest {

    private static final BlockPos BASE = FlagWorld.BASE;

    @Test
    void thePoleJoinsTheAssembledFlagAndGoesBack() {
        FlagWorld.assembled(3, 2);
        // The cloth's glue was used up by assembly, so poleGlue holds only this new glue on the
        // lower pole.
        Game.glue(BASE.m_7918_(0, 1, 0), BASE.m_7918_(0, 2, 0));
        List<AABB> poleGlue = glue();

        FlagWorld.send(new PolePacket(BASE, true));
        FlagpoleBaseBlockEntity be = FlagWorld.client();
        assertTrue(be.isPoleWithFlag());
        // The four fence blocks become pole entries next to the six cloth entries. Their cells are
        // emptied and the pole glue is taken too.
        assertEquals(4, be.getFlag().poleEntries().size());
        assertEquals(6, be.getFlag().entries().size());
        for (int y = 1; y <= 4; y++) assertTrue(Game.server.m_8055_(BASE.m_7918_(0, y, 0)).m_60795_());
        assertEquals(List.of(), glue());

        FlagWorld.send(new PolePacket(BASE, false));
        assertFalse(be.isPoleWithFlag());
        assertTrue(be.isAssembled());
        assertEquals(0, be.getFlag().poleEntries().size());
        for (int y = 1; y <= 4; y++) assertSame(Blocks.OAK_FENCE, Game.block(BASE.m_7918_(0, y, 0)));
        // Sending false puts the fence back and restores its glue, but the flag stays assembled,
        // so the cloth cells stay empty.
        assertTrue(Game.server.m_8055_(BASE.m_7918_(0, 4, -1)).m_60795_());
        assertEquals(poleGlue, glue());
    }

    @Test
    void packetsFromBeyondTwelveBlocksOrToAnUnloadedBaseAreDropped() {
        FlagWorld.pole(4);
        CompoundTag before = FlagWorld.server().m_5995_();
        // Standing at z 13.0 is out of range, so none of the five packets may change the base's
        // tag.
        Game.stand(new Vec3(0.5, 64.5, 13.0), new Vec3(0, 0, -1));
        FlagWorld.send(new PolePacket(BASE, true));
        FlagWorld.send(new TextureScalePacket(BASE, true));
        FlagWorld.send(new MenuStatePacket(BASE, 4, 1, 0));
        FlagWorld.send(new PresetsPacket(BASE, false, false, List.of(new FlagPreset(0, FlagStyle.DEFAULT, FlagTransform.IDENTITY))));
        FlagWorld.send(FlagWorld.settings(2, 5, 80, 20, 90));
        assertEquals(before, FlagWorld.server().m_5995_());

        // Half a block closer is within range, but a packet for an unloaded base is still ignored.
        // Once the base is loaded again, the same packet is applied.
        Game.stand(new Vec3(0.5, 64.5, 12.5), new Vec3(0, 0, -1));
        Game.setLoaded(BASE, false);
        FlagWorld.send(new PolePacket(BASE, true));
        assertFalse(FlagWorld.server().isPoleWithFlag());

        Game.setLoaded(BASE, true);
        FlagWorld.send(new PolePacket(BASE, true));
        assertTrue(FlagWorld.client().isPoleWithFlag());
    }
}
