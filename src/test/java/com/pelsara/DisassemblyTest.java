/*
 * Tests that clicking an assembled base again, or breaking it, puts every carried block and its
 * glue back where it was. They also cover what happens when a cell was filled while the flag was
 * up, and that block-entity data carried with the pole survives the round trip. Each test
 * snapshots the server blocks from height 1 upward and the glue boxes before assembling. After
 * disassembly it compares the world to those snapshots and to the drop count.
 */
package com.pelsara;

import static com.pelsara.FlagWorld.blocks;
import static com.pelsara.FlagWorld.glue;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.net.MenuStatePacket;
import com.pelsara.net.PolePacket;
import com.pelsara.net.TextureScalePacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;
import standin.Game;

class DisassemblyTest {

    private static final BlockPos BASE = FlagWorld.BASE;

    private static void click() {
        // The hand is empty here because FlagWorld.pole ends by holding an empty stack, so each
        // call toggles assembly.
        Game.use(BASE, Direction.UP);
        Game.tick();
    }

    @Test
    void aSecondClickPutsTheClothAndItsGlueBack() {
        FlagWorld.pole(4);
        FlagWorld.cloth(4, 3, 2);
        List<BlockState> before = blocks(1);
        List<AABB> glue = glue();
        click();
        assertTrue(FlagWorld.server().isAssembled());

        click();
        assertFalse(FlagWorld.server().isAssembled());
        assertFalse(FlagWorld.client().isAssembled());
        assertEquals(before, blocks(1));
        assertEquals(glue, glue());
        // No items are dropped, which shows every cloth block went back into its own cell.
        assertEquals(0, Game.dropCount());
    }

    @Test
    void breakingTheBasePutsTheClothBack() {
        FlagWorld.pole(4);
        FlagWorld.cloth(4, 3, 2);
        List<BlockState> before = blocks(1);
        List<AABB> glue = glue();
        click();

        Game.breakBlock(BASE);
        // Breaking the base empties its cell and still restores the cloth and glue without drops.
        assertTrue(Game.server.m_8055_(BASE).m_60795_());
        assertEquals(before, blocks(1));
        assertEquals(glue, glue());
        assertEquals(0, Game.dropCount());
    }

    @Test
    void aCellBuiltOverMeanwhileKeepsItsBlockAndDropsTheClothBlockButWaterGivesWay() {
        FlagWorld.assembled(3, 2);
        BlockPos cell = BASE.m_7918_(0, 4, -2);
        // Stone now fills one cloth cell and water fills another. On disassembly the stone stays
        // and the wool meant for that cell drops as one item, while the water is replaced by wool.
        Game.setBlock(cell, Blocks.f_50069_.m_49966_());
        Game.setBlock(BASE.m_7918_(0, 4, -1), Blocks.WATER.m_49966_());

        click();
        assertSame(Blocks.f_50069_, Game.block(cell));
        assertSame(Blocks.wool("red"), Game.block(BASE.m_7918_(0, 4, -1)));
        List<ItemStack> drops = Game.drops();
        assertEquals(1, drops.size());
        assertSame(Blocks.wool("red").m_5456_(), drops.get(0).m_41720_());
        assertEquals(1, drops.get(0).m_41613_());
    }

    @Test
    void aBlockEntityCarriedWithThePoleComesBackWithItsData() {
        FlagWorld.pole(4);
        BlockPos inner = BASE.m_7918_(0, 2, 0);
        // A second base at height 2 replaces a fence block. The packets give it texture scale,
        // menu page 3 and advanced group 1, and PolePacket makes the main base carry its pole with
        // the flag.
        Game.setBlock(inner, ModRegistry.FLAGPOLE_BASE.get().m_49966_());
        FlagWorld.send(new TextureScalePacket(inner, true));
        FlagWorld.send(new MenuStatePacket(inner, 3, 1, -1));
        FlagWorld.send(new PolePacket(BASE, true));
        assertSame(Blocks.OAK_FENCE, Game.block(BASE.m_7918_(0, 1, 0)));
        FlagWorld.cloth(4, 3, 2);
        // The lower pole blocks are glued on their own, so they travel with the pole. After
        // assembly the inner base, the pole top and every glue box are gone.
        Game.glue(BASE.m_7918_(0, 1, 0), BASE.m_7918_(0, 2, 0));
        List<BlockState> before = blocks(1);
        List<AABB> glue = glue();

        click();
        assertTrue(Game.server.m_8055_(inner).m_60795_());
        assertTrue(Game.server.m_8055_(BASE.m_7918_(0, 4, 0)).m_60795_());
        assertEquals(List.of(), glue());

        click();
        assertEquals(before, blocks(1));
        assertEquals(glue, glue());
        // The restored inner base is read from the client, so its data must also have been synced
        // after being put back.
        FlagpoleBaseBlockEntity restored = (FlagpoleBaseBlockEntity) Game.client.m_7702_(inner);
        assertTrue(restored.isTextureScale());
        assertEquals(3, restored.getMenuPage());
        assertEquals(1, restored.getMenuAdvGroup());
    }
}
