/*
 * Tests that an empty-hand click on a flagpole base turns the cloth glued to its pole into an
 * assembled flag, and that every failing case is refused with one message and no change to the
 * world. Each test builds a fresh world through FlagWorld or Game.start and then clicks the base.
 * The click is followed by Game.tick so that the client copy of the base is synced before it is
 * checked. The refused helper snapshots blocks, entities and the action bar, clicks, and checks
 * that only one new message appeared. FlagConfig.MAX_BLOCKS is global, so the test that changes it
 * restores it afterwards.
 */
package com.pelsara;

import static com.pelsara.FlagWorld.blocks;
import static com.pelsara.FlagWorld.glue;
import static com.pelsara.FlagWorld.lastMessage;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.block.FlagpoleBaseBlock;
import com.pelsara.flag.FlagStyle;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import standin.Game;

class AssemblyTest {

    private static final BlockPos BASE = FlagWorld.BASE;

    private static BlockPos at(int x, int y, int z) {
        return BASE.m_7918_(x, y, z);
    }

    /**
     * Puts red wool at each given cell. The wool is not glued, so each test adds glue for the
     * cells it wants carried.
     */
    private static void wool(BlockPos... cells) {
        for (BlockPos p : cells) Game.setBlock(p, Blocks.wool("red").m_49966_());
    }

    /** An empty-hand click on the base that must change nothing but tell the player why. */
    private static void refused(String message) {
        // With y0 = -1 the snapshot also takes in the layer below the base, so a refused click may
        // not touch the floor or the base either.
        List<BlockState> before = blocks(-1);
        List<Entity> entities = Game.server.entities();
        // The messages are counted so the check proves the click added exactly one. Reading only
        // the last message could pass on an older message with the same text.
        int told = Game.player.actionBar.size();
        Game.use(BASE, Direction.UP);
        Game.tick();
        assertEquals(told + 1, Game.player.actionBar.size());
        assertEquals(message, lastMessage());
        assertFalse(FlagWorld.server().isAssembled());
        assertFalse(FlagWorld.client().isAssembled());
        assertEquals(before, blocks(-1));
        // Entities are compared as well, so a refusal must neither remove a glue entity nor add
        // any new entity.
        assertEquals(entities, Game.server.entities());
    }

    /**
     * Places a base from the held item against the given face and returns the FACING of the block
     * that appears in the neighbouring cell. Every call places a new block, so the next call on
     * the same block and face targets a different cell.
     */
    private static Direction placed(BlockPos against, Direction face, boolean sneaking) {
        Game.hold(new ItemStack(ModRegistry.FLAGPOLE_BASE_ITEM.get()));
        Game.place(against, face, sneaking);
        return Game.server.m_8055_(against.m_121945_(face)).m_61143_(FlagpoleBaseBlock.FACING);
    }

    @Test
    void theBaseFacesTheClickedFaceOrWhereASneakingPlayerLooks() {
        Game.start(false);
        Game.setBlock(BASE, Blocks.f_50069_.m_49966_());
        Game.stand(new Vec3(0.5, 64, 4.5), new Vec3(0.9, -0.3, 0.2));
        assertEquals(Direction.UP, placed(BASE, Direction.UP, false));
        assertEquals(Direction.NORTH, placed(BASE, Direction.NORTH, false));
        // Without sneaking, the base faces the clicked face (UP, then NORTH). With sneaking the
        // clicked face is ignored: the look vector (0.9, -0.3, 0.2) is mostly +x, giving EAST, and
        // (0.1, -0.9, 0.3) below is mostly downward, giving DOWN.
        assertEquals(Direction.EAST, placed(BASE, Direction.SOUTH, true));
        Game.stand(new Vec3(0.5, 64, 4.5), new Vec3(0.1, -0.9, 0.3));
        assertEquals(Direction.DOWN, placed(BASE, Direction.WEST, true));
    }

    @Test
    void emptyHandTakesTheGluedClothAndItsGlueOffThePole() {
        // assembled(3, 2) builds a four-block pole with cloth 3 long and 2 rows high, so 3 × 2 = 6
        // blocks. The first action-bar message being the same as the last one shows assembly sends
        // exactly one message.
        assertTrue(FlagWorld.assembled(3, 2).isAssembled());

        assertEquals("Flag assembled: 6 blocks, 3 long, 2 wide", Game.player.actionBar.get(0).getString());
        assertEquals("Flag assembled: 6 blocks, 3 long, 2 wide", lastMessage());
        assertTrue(FlagWorld.client().isAssembled());
        // The side is NORTH because FlagWorld.cloth lays the wool on the pole's north side.
        assertEquals(Direction.NORTH, FlagWorld.client().getFlag().side());
        // The cloth cells at heights 3 and 4 are emptied on the server, while all four fence
        // blocks stay. Both glue boxes are gone.
        for (int z = 1; z <= 3; z++) {
            assertTrue(Game.server.m_8055_(at(0, 3, -z)).m_60795_());
            assertTrue(Game.server.m_8055_(at(0, 4, -z)).m_60795_());
        }
        for (int y = 1; y <= 4; y++) assertSame(Blocks.OAK_FENCE, Game.block(at(0, y, 0)));
        assertEquals(0, glue().size());
    }

    @Test
    void aPoleWidenedByGluedRingsCarriesTheClothOnItsOuterFace() {
        FlagWorld.pole(4);
        for (int y = 1; y <= 4; y++)
            for (BlockPos p : BlockPos.m_121940_(at(-1, y, -1), at(1, y, 1))) Game.setBlock(p, Blocks.OAK_FENCE.m_49966_());
        // Every layer of the pole is a 3×3 fence ring. The wool sits just beyond the ring's north
        // row, so this first glue reaches one ring cell but does not join the ring to the pole.
        wool(at(0, 4, -2), at(0, 4, -3), at(0, 3, -2), at(0, 3, -3));
        Game.glue(at(0, 3, -1), at(0, 4, -3));
        refused("No flag blocks are glued to that side of the pole");
        // This glue binds the whole ring to the pole, so the cloth now counts as glued to the
        // pole's outer face. The result is 2 long (z -2 and -3) and 2 wide (heights 3 and 4),
        // which gives 4 blocks.
        Game.glue(at(-1, 1, -1), at(1, 4, 1));
        Game.use(BASE, Direction.UP);
        Game.tick();

        assertEquals("Flag assembled: 4 blocks, 2 long, 2 wide", lastMessage());
        assertTrue(Game.server.m_8055_(at(0, 4, -2)).m_60795_());
        assertSame(Blocks.OAK_FENCE, Game.block(at(1, 4, -1)));
        // One of the two glue entities remains after assembly.
        assertEquals(1, glue().size());
    }

    @Test
    void aBaseOnAWallFliesItsFlagOnTheClockwiseSideOfThePole() {
        Game.start(false);
        Game.setBlock(at(-1, 0, 0), Blocks.f_50069_.m_49966_());
        // The base is placed against the east face of the stone, so it lies on its side and its
        // pole runs along +x (x 1 to 4). The wool lies on the +z side, at x 2 to 4 and z 1 to 2.
        placed(at(-1, 0, 0), Direction.EAST, false);
        Game.hold(ItemStack.f_41583_);
        for (int x = 1; x <= 4; x++) Game.setBlock(at(x, 0, 0), Blocks.OAK_FENCE.m_49966_());
        for (int x = 2; x <= 4; x++) wool(at(x, 0, 1), at(x, 0, 2));
        Game.glue(at(2, 0, 0), at(4, 0, 2));
        Game.use(BASE, Direction.UP);
        Game.tick();

        // Length counts cells away from the pole (z 1 and 2) and width counts cells along it (x 2
        // to 4). That gives 2 long, 3 wide and 6 blocks, flown on the SOUTH side.
        assertEquals("Flag assembled: 6 blocks, 2 long, 3 wide", lastMessage());
        assertEquals(Direction.SOUTH, FlagWorld.client().getFlag().side());
        assertTrue(Game.server.m_8055_(at(3, 0, 2)).m_60795_());
    }

    @Test
    void noPole() {
        FlagWorld.pole(0);
        refused("There is no pole in front of the base");
    }

    @Test
    void clothGluedOnlyToAnotherSideIsNoFlag() {
        FlagWorld.pole(4);
        // The glue reaches only the wool on the +z side. The wool on the north side is loose, so
        // no cloth is glued on the side the base uses.
        wool(at(0, 4, 1), at(0, 3, -1));
        Game.glue(at(0, 4, 0), at(0, 4, 1));
        refused("No flag blocks are glued to that side of the pole");
    }

    @Test
    void tooBig() {
        FlagWorld.pole(4);
        FlagWorld.cloth(4, 3, 2);
        FlagConfig.MAX_BLOCKS.set(5);
        try {
            // The 3×2 cloth is 6 blocks, one over the limit of 5. Raising the limit to 6 lets the
            // same cloth assemble, so the limit is inclusive.
            refused("The flag is too big: at most 5 blocks");
            FlagConfig.MAX_BLOCKS.set(6);
            Game.use(BASE, Direction.UP);
            assertTrue(FlagWorld.server().isAssembled());
        } finally {
            // MAX_BLOCKS is shared by every test, so it is reset to the default 4096 even when an
            // assertion fails.
            FlagConfig.MAX_BLOCKS.set(4096);
        }
    }

    @Test
    void clothReachingBackPastTheBaseIsOnTheWrongSide() {
        FlagWorld.pole(4);
        // at(1, 4, 0) is level with the pole instead of out on the north side, so part of the
        // glued cloth reaches back past the base.
        wool(at(0, 4, -1), at(1, 4, -1), at(1, 4, 0));
        Game.glue(at(0, 4, -1), at(1, 4, 0));
        refused("The flag blocks must lie on the chosen side of the base");
    }

    @Test
    void aBaseInsideTheClothIsABadBlock() {
        FlagWorld.pole(4);
        FlagWorld.cloth(4, 3, 2);
        Game.setBlock(at(0, 4, -2), ModRegistry.FLAGPOLE_BASE.get().m_49966_());
        refused("A flagpole base cannot be part of a flag");
    }

    @Test
    void anUnloadedNeighbourOfTheClothStopsAssembly() {
        FlagWorld.pole(4);
        FlagWorld.cloth(4, 3, 2);
        // at(0, 4, -4) is one cell past the far end of the 3-long cloth. An unloaded cell that
        // only borders the cloth is enough to stop assembly.
        Game.setLoaded(at(0, 4, -4), false);
        refused("Part of the flag is in an unloaded area");
    }

    private static void straight() {
        // Side index 4 puts the flag in straight mode, where the cloth continues from the pole's
        // top end (the side later reads as UP). Wind 0 keeps the other defaults.
        FlagWorld.send(FlagWorld.settings(4, 0, FlagStyle.DEFAULT.density(), FlagStyle.DEFAULT.calmLean(), 50));
    }

    @Test
    void aStraightFlagContinuesPastTheEndOfThePole() {
        FlagWorld.pole(4);
        straight();
        for (int y = 5; y <= 7; y++) wool(at(0, y, 0), at(0, y, -1));
        // The glue starts at the pole's top fence, so the wool above it at heights 5 to 7 is
        // joined to the pole's end. That gives 3 long by 2 wide, 6 blocks.
        Game.glue(at(0, 4, 0), at(0, 7, -1));
        Game.use(BASE, Direction.UP);
        Game.tick();

        assertEquals("Flag assembled: 6 blocks, 3 long, 2 wide", lastMessage());
        assertEquals(Direction.UP, FlagWorld.client().getFlag().side());
        assertTrue(Game.server.m_8055_(at(0, 5, 0)).m_60795_());
        assertSame(Blocks.OAK_FENCE, Game.block(at(0, 4, 0)));
        assertEquals(0, glue().size());
    }

    @Test
    void aStraightFlagNeedsAGluedBlockAtThePolesEnd() {
        FlagWorld.pole(4);
        straight();
        // First there is nothing above the pole. Then the wool at height 5 is glued only to itself
        // and not to the top fence at height 4, so the same refusal is given.
        refused("No flag block is glued to the end of the pole");
        wool(at(0, 5, 0), at(0, 5, -1));
        Game.glue(at(0, 5, 0), at(0, 5, -1));
        refused("No flag block is glued to the end of the pole");
    }

    @Test
    void aStraightPoleRunningIntoAnUnloadedCellStops() {
        FlagWorld.pole(4);
        straight();
        // The cell just above the pole's end is unloaded. This is reported before any check on
        // glue, since no wool was placed.
        Game.setLoaded(at(0, 5, 0), false);
        refused("Part of the flag is in an unloaded area");
    }
}
