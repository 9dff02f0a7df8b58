package com.pelsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.block.FlagpoleBaseBlockEntity;

import org.junit.jupiter.api.Test;
import standin.Game;

class ExampleFlowTest {

    @Test
    void emptyHandAssemblesTheGluedFlagAndTellsItsSize() {
        FlagpoleBaseBlockEntity be = FlagWorld.assembled(3, 2);
        assertTrue(be.isAssembled());
        assertTrue(FlagWorld.client().isAssembled());
        assertEquals("Flag assembled: 6 blocks, 3 long, 2 wide", Game.player.actionBar.get(0).getString());
    }
}
