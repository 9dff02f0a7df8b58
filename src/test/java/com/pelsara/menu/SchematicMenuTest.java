/*
 * Drives the schematic slot of the flagpole menu through inventory clicks. An empty schematic with
 * a quill placed there becomes a filled, foiled schematic with the pole's settings. A filled one
 * placed in another pole's menu applies them and stays filled. Invalid tags are refused with a
 * message and left unchanged, and shift clicks, closing the menu or walking away return the item.
 */
package com.pelsara.menu;

import static com.pelsara.FlagWorld.BASE;
import static com.pelsara.FlagWorld.lastMessage;
import static com.pelsara.FlagWorld.openDesigner;
import static com.pelsara.FlagWorld.send;
import static com.pelsara.FlagWorld.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.FlagWorld;
import com.pelsara.ModRegistry;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.pelsara.item.FilledSchematicItem;
import com.pelsara.net.PresetsPacket;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ui;

class SchematicMenuTest {

    /**
     * A second pole three blocks along x from BASE, used as the copy target.
     */
    private static final BlockPos OTHER = new BlockPos(3, 64, 0);

    /** Puts a stack into hotbar slot 1, then carries it into the schematic slot with two clicks. */
    private static void put(ItemStack stack) {
        // Menu slot 0 is the schematic slot, main inventory slots 9 to 35 are menu slots 1 to 27
        // and hotbar slots 0 to 8 are 28 to 36, so hotbar slot 1 is menu slot 29. The first click
        // picks the stack up and the second puts it down.
        Game.player.getInventory().setItem(1, stack);
        Game.syncInventory();
        Game.clickSlot(29, 0, false);
        Game.clickSlot(0, 0, false);
    }

    private static ItemStack schematicSlot() {
        return Game.clientPlayer.containerMenu.f_38839_.get(0).m_7993_();
    }

    private static ItemStack inv(int i) {
        return Game.clientPlayer.getInventory().getItem(i);
    }

    private static int count(Item item) {
        int n = 0;
        // Adds up stack counts over all 36 player inventory slots, hotbar included.
        for (int i = 0; i < 36; i++) if (inv(i).m_150930_(item)) n += inv(i).m_41613_();
        return n;
    }

    private static List<String> tooltip(ItemStack s) {
        return s.getTooltipLines(null, TooltipFlag.NORMAL).stream().map(Component::getString).toList();
    }

    private static Item quill() {
        return ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.get();
    }

    private static Item filled() {
        return ModRegistry.FILLED_PURPLE_SCHEMATIC.get();
    }

    @Test
    void copiedSettingsApplyToAnotherPole() {
        FlagWorld.assembled(3, 2);
        Game.setBlock(OTHER, ModRegistry.FLAGPOLE_BASE.get().m_49966_());
        // The assertions below read 80 back as the density and 4 as the wind setting.
        send(settings(0, 4, 80, 9, 50));
        // Wind presets on, time presets off, and one kind-3 rule, so the target can be checked for
        // all three.
        send(new PresetsPacket(BASE, true, false, List.of(new FlagPreset(3, new FlagStyle(90, -1, 0), FlagTransform.IDENTITY))));
        openDesigner(BASE);
        put(new ItemStack(quill()));
        ItemStack copy = schematicSlot();
        assertEquals(filled(), copy.m_41720_());
        assertEquals("Flag settings copied to the schematic", lastMessage());
        assertTrue(copy.hasFoil());
        assertEquals(List.of("Filled Purple Schematic",
                "Holds flagpole settings. Put it into another flagpole's menu to apply them."), tooltip(copy));
        // Carries the copy back to hotbar slot 1 so it can be brought into the other pole's menu.
        Game.clickSlot(0, 0, false);
        Game.clickSlot(29, 0, false);

        openDesigner(OTHER);
        Game.clickSlot(29, 0, false);
        Game.clickSlot(0, 0, false);
        assertEquals("Flag settings applied", lastMessage());
        // Applying does not use the schematic up: the slot still holds the filled item, and the
        // target's import rev goes from 0 to 1.
        assertEquals(filled(), schematicSlot().m_41720_());
        FlagpoleBaseBlockEntity other = (FlagpoleBaseBlockEntity) Game.client.m_7702_(OTHER);
        assertEquals(80, other.getStyle().density());
        assertEquals(4, other.getWindSetting());
        assertEquals(List.of(3), other.getPresets().stream().map(FlagPreset::kind).toList());
        assertTrue(other.isWindPresetsOn());
        assertFalse(other.isTimePresetsOn());
        assertEquals(1, other.getImportRev());
    }

    @Test
    void schematicWithoutValidSettingsIsRefusedAndStays() {
        FlagWorld.pole(4);
        openDesigner(BASE);
        ItemStack bare = new ItemStack(filled());
        assertFalse(bare.hasFoil());
        assertEquals("Holds no settings", tooltip(bare).get(1));
        ItemStack wrongType = new ItemStack(filled());
        // A string under TAG where a compound is expected counts as empty, just like no tag at
        // all: neither stack gets foil.
        wrongType.m_41784_().putString(FilledSchematicItem.TAG, "density 80");
        assertFalse(wrongType.hasFoil());

        put(bare);
        assertEquals("This schematic holds no valid flag settings", lastMessage());
        ItemStack noMain = new ItemStack(filled());
        noMain.m_41784_().m_128365_(FilledSchematicItem.TAG, new CompoundTag());
        put(noMain);
        // Each refused attempt adds its own action bar message, so two attempts give two messages.
        assertEquals(2, Game.player.actionBar.size());
        assertEquals("This schematic holds no valid flag settings", lastMessage());
        // A refused schematic stays in the slot with its tag unchanged, and the pole's import rev
        // stays 0.
        assertEquals(noMain.m_41783_(), schematicSlot().m_41783_());
        assertEquals(0, FlagWorld.client().getImportRev());
    }

    @Test
    void shiftClickMovesSchematicsInAndOut() {
        FlagWorld.pole(4);
        openDesigner(BASE);
        Game.player.getInventory().setItem(9, new ItemStack(quill()));
        Game.player.getInventory().setItem(10, new ItemStack(Blocks.f_50069_.m_5456_(), 5));
        // Menu slot 1 is inventory slot 9; shift-clicking the quill sends it into the schematic
        // slot, where it is filled at once.
        Game.clickSlot(1, 0, true);
        assertEquals(filled(), schematicSlot().m_41720_());
        assertTrue(inv(9).m_41619_());

        Game.clickSlot(0, 0, true);
        assertTrue(schematicSlot().m_41619_());
        assertEquals(filled(), inv(8).m_41720_());

        // Stone is not a schematic, so its shift click skips the schematic slot and the 5 stones
        // move to hotbar slot 1.
        Game.clickSlot(2, 0, true);
        assertTrue(schematicSlot().m_41619_());
        assertEquals(5, inv(1).m_41613_());
    }

    @Test
    void closingOrWalkingAwayGivesTheSchematicBack() {
        FlagWorld.pole(4);
        openDesigner(BASE);
        put(new ItemStack(quill()));
        Ui.close();
        assertNull(Ui.screen());
        assertNull(Game.player.containerMenu);
        assertEquals(1, count(filled()));

        openDesigner(BASE);
        // Replaces the stack in hotbar slot 1 with a copy of itself, so the count of filled
        // schematics can only return to 1 if the item comes back rather than being copied.
        put(inv(1).m_41777_());
        // Standing 20 blocks away and ticking has to close the menu and return the schematic, just
        // as closing the menu does.
        Game.stand(new Vec3(0.5, 64, 20.5), new Vec3(0, 0, -1));
        Game.tick();
        assertNull(Ui.screen());
        assertNull(Game.player.containerMenu);
        assertEquals(1, count(filled()));
    }
}
