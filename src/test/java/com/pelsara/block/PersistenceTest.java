/*
 * Tests how a flagpole base keeps its state: menu position, settings, presets, texture scale and
 * the assembled flag. It checks values clamped by the server, a save and load round trip,
 * agreement between the client and server copies, and conversion of an older save layout. Changes
 * are sent through FlagWorld.send, which ticks, so the client copy is read after it has synced.
 * load builds a fresh block entity from a tag, so a test can compare what was saved with what
 * comes back.
 */
package com.pelsara.block;

import static com.pelsara.FlagWorld.BASE;
import static com.pelsara.FlagWorld.openDesigner;
import static com.pelsara.FlagWorld.send;
import static com.pelsara.FlagWorld.settings;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.FlagWorld;
import com.pelsara.flag.FlagData;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;
import com.pelsara.net.MenuStatePacket;
import com.pelsara.net.PresetsPacket;
import com.pelsara.net.TextureScalePacket;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ui;

class PersistenceTest {

    /** A new block entity for the base, loaded from a saved tag as the host does when the chunk loads. */
    private static FlagpoleBaseBlockEntity load(CompoundTag tag) {
        return (FlagpoleBaseBlockEntity) BlockEntity.m_155241_(BASE, Game.server.m_8055_(BASE), tag);
    }

    @Test
    void designerReopensOnTheScalePageAfterASync() {
        FlagWorld.assembled(3, 2);
        openDesigner(BASE);
        // Moving to the scale page and closing the designer sends page 6 to the server. Reopening
        // the designer then starts on that page, shown by its reset button.
        Ui.click("pelsara.menu.scale_page");
        Ui.close();
        Game.tick();
        send(new TextureScalePacket(BASE, true));
        assertEquals(6, FlagWorld.client().getMenuPage());
        openDesigner(BASE);
        assertNotNull(Ui.find("pelsara.menu.scale_reset"));
    }

    @Test
    void menuStateIsClampedAndSynced() {
        FlagWorld.pole(4);
        // Page 9 is clamped to 6, advanced group -3 to 0 and prop stage 7 to 4. Each settings
        // packet after a menu-state packet also sends the client a fresh sync before the values
        // are read.
        send(new MenuStatePacket(BASE, 9, -3, 7));
        send(settings(0, 1, 30, 9, 50));
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        assertEquals(6, c.getMenuPage());
        assertEquals(0, c.getMenuAdvGroup());
        assertEquals(4, c.getMenuPropStage());
        send(new MenuStatePacket(BASE, 5, 2, -1));
        send(settings(0, 2, 30, 9, 50));
        // In-range values pass unchanged, so -1 is a valid prop stage.
        assertEquals(5, c.getMenuPage());
        assertEquals(2, c.getMenuAdvGroup());
        assertEquals(-1, c.getMenuPropStage());
    }

    @Test
    void saveAndLoadKeepTheWholeBaseAndTheClientHoldsTheSame() {
        FlagWorld.assembled(3, 2);
        send(new MenuStatePacket(BASE, 6, 2, 1));
        send(settings(0, 4, 80, 20, 70));
        send(new PresetsPacket(BASE, false, true, List.of(new FlagPreset(3, new FlagStyle(90, 40, 60), FlagTransform.IDENTITY))));
        send(new TextureScalePacket(BASE, true));

        CompoundTag saved = FlagWorld.server().m_187480_();
        FlagpoleBaseBlockEntity loaded = load(saved);
        // Loading the saved tag and saving it again gives the identical tag, and the client copy
        // holds the same tag too.
        assertEquals(saved, loaded.m_187480_());
        assertEquals(6, loaded.getFlag().entries().size());
        assertEquals(80, loaded.getStyle().density());
        assertEquals(4, loaded.getWindSetting());
        assertEquals(6, loaded.getMenuPage());
        assertTrue(loaded.isTextureScale());
        assertFalse(loaded.isWindPresetsOn());
        assertEquals(60, loaded.getPresets().get(0).style().folds());
        assertEquals(saved, FlagWorld.client().m_187480_());

        Game.hold(net.minecraft.world.item.ItemStack.f_41583_);
        // A click with an empty hand disassembles the flag. Both the client copy and a base
        // reloaded from the new save show no flag.
        Game.use(BASE, Direction.UP);
        assertFalse(FlagWorld.client().isAssembled());
        assertFalse(load(FlagWorld.server().m_187480_()).isAssembled());
    }

    @Test
    void legacySaveIsConverted() {
        FlagWorld.assembled(3, 2);
        // The old layout is built by copying the current flag's block data into the old key names,
        // so only the conversion itself differs.
        CompoundTag flag = FlagWorld.server().m_187480_().m_128469_("Flag");
        CompoundTag oldFlag = new CompoundTag();
        oldFlag.m_128405_("Facing", flag.m_128451_("Facing"));
        oldFlag.m_128405_("Side", flag.m_128451_("Side"));
        oldFlag.m_128365_("Palette", flag.m_128437_("Palette", 10));
        oldFlag.m_128385_("Blocks", flag.m_128465_("Blocks"));
        oldFlag.m_128365_("Glue", flag.m_128437_("Glue", 10));

        CompoundTag old = new CompoundTag();
        old.m_128405_("FlagDensity", 8);
        old.m_128405_("FlagWeight", 5);
        old.m_128405_("FlagFolds", 2);
        old.m_128347_("FlagBrightness", 70);
        old.m_128385_("FlagFaceBrightness", new int[] {10, 20, 30, 40, 50, 60});
        old.m_128347_("FlagPoleBrightness", 30);
        old.m_128347_("FlagDx", 1);
        // Page 9 is again clamped to 6 on load.
        old.m_128405_("MenuPage", 9);
        ListTag rules = new ListTag();
        rules.add(new FlagPreset(2, new FlagStyle(50, -1, 0), FlagTransform.IDENTITY).save());
        // Rules of kinds 5 and 6 each become a series of presets: 5, 7, 9, 11, 13 and 6, 8, 10,
        // 12, 14, following the plain preset of kind 2.
        for (int kind : new int[] {5, 6}) {
            CompoundTag rule = new CompoundTag();
            rule.m_128405_("Kind", kind);
            rule.m_128405_("Density", 9);
            rule.m_128347_("Brightness", kind == 5 ? 80 : 20);
            rules.add(rule);
        }
        old.m_128365_("FlagPresets", rules);
        old.m_128365_("Flag", oldFlag);

        FlagpoleBaseBlockEntity be = load(old);
        FlagStyle s = be.getStyle();
        // The old values 8, 5 and 2 load as density 80, weight 44 and folds 40. The old pole
        // brightness becomes all six pole faces at 30, and FlagDx 1 becomes a transform moved by 1
        // on its first axis.
        assertEquals(80, s.density());
        assertEquals(44, s.weight());
        assertEquals(40, s.folds());
        assertEquals(70, s.brightness());
        assertArrayEquals(new double[] {10, 20, 30, 40, 50, 60}, s.faceBrightness());
        assertArrayEquals(FlagStyle.uniformFaces(30), s.poleFaceBrightness());
        assertEquals(FlagTransform.of(1, 0, 0, 0, 0, 0), be.getTransform());
        assertEquals(6, be.getMenuPage());
        assertEquals(List.of(2, 5, 7, 9, 11, 13, 6, 8, 10, 12, 14), be.getPresets().stream().map(FlagPreset::kind).toList());
        // Index 8 is kind 10, from the rule of kind 6. Its density 9 loads as 90, its brightness
        // 20 is kept, and its pole brightness, which was never set, comes out as 50.
        FlagPreset night = be.getPresets().get(8);
        assertEquals(90, night.style().density());
        assertEquals(20, night.style().brightness());
        assertEquals(50, night.style().poleBrightness());

        FlagData data = be.getFlag();
        // The copied blocks still describe the 3-long, 2-wide flag with six entries.
        assertEquals(Direction.Axis.X, data.thickAxis());
        assertEquals(3, data.length());
        assertEquals(2, data.span());
        assertEquals(6, data.entries().size());
    }
}
