/*
 * Drives the flag designer screen, opened with a wrench on a flagpole base, and checks that each
 * edit reaches the server's block entity. Helpers open a fresh world on a fixed-size GUI, list
 * sliders in widget order, drag, focus and type into exact-value boxes. server() ticks the game
 * once before reading, so packets sent by the screen are applied first. The tests cover every page
 * and its way back, side buttons and arrow keys, typed values sent on leaving a page, scroll, drag
 * and reset, toggles, undo grouping, preset slots, and the schematic slot that copies and applies
 * settings.
 */
package com.pelsara.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.pelsara.FlagWorld;
import com.pelsara.ModRegistry;
import com.pelsara.block.FlagSides;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;
import com.pelsara.menu.FlagSettingsMenu;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ui;

class DesignerScreenTest {

    /** A fresh pole (assembled with a 3x2 flag or not), opened with a wrench on a 640x360 GUI. */
    static FlagSettingsScreen open(boolean assembled) {
        // A screen left open by an earlier test is closed first, so the instance check below sees
        // only the designer.
        if (Ui.screen() != null) Ui.close();
        if (assembled) FlagWorld.assembled(3, 2);
        else FlagWorld.pole(4);
        // A fixed GUI size keeps widget positions the same in every test.
        Ui.size(640, 360, 2);
        FlagWorld.openDesigner(FlagWorld.BASE);
        // One UI tick lets the opened screen appear before it is checked.
        Ui.tick(1);
        return assertInstanceOf(FlagSettingsScreen.class, Ui.screen());
    }

    private static List<AbstractSliderButton> sliders() {
        List<AbstractSliderButton> out = new ArrayList<>();
        // Sliders keep the order of Ui.widgets(), so get(0) and get(1) pick them by position on
        // the page.
        for (AbstractWidget w : Ui.widgets()) if (w instanceof AbstractSliderButton s) out.add(s);
        return out;
    }

    private static double midY(AbstractWidget w) {
        return w.m_252907_() + w.m_93694_() / 2.0;
    }

    /** Presses a slider in its middle, drags the handle to the right end and lets go there. */
    private static void dragToEnd(AbstractWidget s) {
        // Starts at half of m_5711_() from m_252754_() and ends one pixel inside the far end, at
        // mid height.
        Ui.drag(s.m_252754_() + s.m_5711_() / 2.0, midY(s), s.m_252754_() + s.m_5711_() - 1, midY(s), 0, 4);
    }

    /** Clicks a slider at its left edge: it takes the focus, the value stays. */
    private static void focus(AbstractWidget s) {
        Ui.click(s.m_252754_() + 1, midY(s), 0);
    }

    /** Replaces the text of the exact-value box labelled by a key. */
    private static void type(String labelKey, String text) {
        Ui.click(labelKey);
        // GLFW key 65 is A and modifier 2 is Control, so Ctrl+A selects the old text and the typed
        // text replaces it.
        Ui.key(65, 2);
        Ui.type(text);
    }

    private static AbstractWidget home() {
        // The home arrow is the first widget whose message is empty.
        for (AbstractWidget w : Ui.widgets()) if (w.m_6035_().getString().isEmpty()) return w;
        throw new AssertionError("no home arrow");
    }

    private static FlagpoleBaseBlockEntity server() {
        // The tick delivers packets the UI has sent, so the block entity read next holds them.
        Game.tick();
        return FlagWorld.server();
    }

    @Test
    void wrenchOpensTheDesignerAndADraggedSliderReachesTheBlock() {
        open(true);
        dragToEnd(sliders().get(1));
        // The right end of the second slider is density 100, shown as "100.00%".
        assertEquals(100, server().getStyle().density());
        assertEquals("100.00%", sliders().get(1).m_6035_().getString());
    }

    @Test
    void everyPageOpensShowsEnglishLabelsAndLeadsBack() throws Exception {
        open(true);
        // Each row holds the screenshot name, the key of the button that opens the page (none for
        // main) and a key or text that must appear on it.
        String[][] pages = {
                {"main", null, null},
                {"calm", "pelsara.menu.calm_page", "9.00 (5\u00b0)"},
                {"move", "pelsara.menu.move_page", "pelsara.menu.l.move_x"},
                {"brightness", "pelsara.menu.brightness_page", "pelsara.menu.l.face.up"},
                {"scale", "pelsara.menu.scale_page", "pelsara.menu.l.thickness"},
                {"props", "pelsara.menu.props", "pelsara.menu.props.role.0"},
                {"advanced", "pelsara.menu.adv", "pelsara.menu.adv.group.motion"}};
        for (String[] p : pages) {
            if (p[2] != null) {
                Ui.click(p[1]);
                assertNotNull(Ui.find(p[2]), p[0]);
            }
            Ui.move(0, 0);
            Ui.savePng(Path.of("target/pages", p[0] + ".png"));
            for (AbstractWidget w : Ui.widgets()) {
                String m = w.m_6035_().getString();
                // Dotted lowercase text such as pelsara.menu.back is an untranslated key, and any
                // such label fails the page.
                assertFalse(m.matches("[a-z_]+(\\.[a-z_0-9]+)+"), p[0] + " shows the key " + m);
            }
            // Each page has its own way back: the home arrow from move, the props tab again from
            // props, back from the others; main needs none.
            if (p[0].equals("move")) Ui.click(home(), 0);
            else if (p[0].equals("props")) Ui.click("pelsara.menu.props");
            else if (p[2] != null) Ui.click("pelsara.menu.back");
            assertNotNull(Ui.find("pelsara.menu.calm_page"), "back on main from " + p[0]);
        }
    }

    @Test
    void sideButtonsAndArrowKeysSendAtOnce() {
        open(false);
        Ui.click("pelsara.dir.east");
        // The side index must point at EAST within the options for UP.
        assertEquals(Direction.EAST, FlagSides.optionsFor(Direction.UP).get(server().getSideIndex()));
        focus(sliders().get(0));
        // GLFW 262 is the right arrow: alone it adds 1 to wind, with Shift (modifier 1) it adds 4,
        // so 1 becomes 5.
        Ui.key(262);
        assertEquals(1, server().getWindSetting());
        Ui.key(262, 1);
        assertEquals(5, server().getWindSetting());
    }

    @Test
    void typedValuesAreClampedAndSentWhenThePageIsLeft() {
        open(true);
        Ui.click("pelsara.menu.move_page");
        // None of these values reaches the block until back leaves each page; then server() ticks
        // once so all three pages' edits are read together.
        type("pelsara.menu.l.move_x", "1.5");
        Ui.click("pelsara.menu.back");
        Ui.click("pelsara.menu.scale_page");
        type("pelsara.menu.l.scale_all", "800");
        // Typing into the all-axes scale box fills the width box with the same text at once.
        assertEquals("800", ((EditBox) Ui.find("pelsara.menu.l.scale_wid")).m_94155_());
        Ui.click("pelsara.menu.back");
        Ui.click("pelsara.menu.adv");
        Ui.click("pelsara.menu.adv.group.calm");
        type("pelsara.menu.l.calm_offset", "-3");
        Ui.click("pelsara.menu.back");
        FlagpoleBaseBlockEntity be = server();
        assertEquals(1.5, be.getTransform().dx());
        assertEquals(8.0, be.getTransform().su());
        assertEquals(8.0, be.getTransform().sv());
        assertEquals(8.0, be.getTransform().st());
        assertEquals(-150, be.getStyle().calmOffset());
    }

    @Test
    void scrollDragAndResetOnSliderPagesReachTheBlock() {
        open(true);
        Ui.click("pelsara.menu.brightness_page");
        AbstractSliderButton all = sliders().get(0);
        // One upward scroll notch on the "all" slider moves brightness from 50 to 50.01 and sets
        // every face to the same value.
        Ui.scroll(all.m_252754_() + 5, midY(all), 1);
        Ui.click("pelsara.menu.back");
        FlagpoleBaseBlockEntity be = server();
        assertEquals(50.01, be.getStyle().brightness());
        for (double f : be.getStyle().faceBrightness()) assertEquals(50.01, f);

        Ui.click("pelsara.menu.calm_page");
        dragToEnd(sliders().get(0));
        assertEquals(40, server().getStyle().calmLean());
        // Reset brings the calm lean from 40, the slider's right end, back to 9.
        Ui.click("pelsara.menu.calm_reset");
        assertEquals(9, server().getStyle().calmLean());
    }

    @Test
    void advancedTogglesSendTheirOwnPackets() {
        open(true);
        Ui.click("pelsara.menu.adv");
        Ui.click("pelsara.menu.adv.group.other");
        // These toggles send their own packets, so the block changes while the page stays open and
        // the button relabels to pole.on.
        Ui.click("pelsara.menu.pole.off");
        Ui.click("pelsara.menu.texscale.off");
        assertTrue(server().isPoleWithFlag());
        assertTrue(FlagWorld.server().isTextureScale());
        assertNotNull(Ui.find("pelsara.menu.pole.on"));
        Ui.click("pelsara.menu.adv.group.calm");
        Ui.click("pelsara.menu.calm_simple.off");
        // The calm_simple toggle is checked only after the home arrow leaves the page.
        Ui.click(home(), 0);
        assertTrue(server().getStyle().calmSimple());
    }

    @Test
    void undoGroupsEditsUntilTheyRestAndRedoReturns() {
        // Wind goes 0 to 4 by four right-arrow presses: the first two are one tick apart, the last
        // two each follow 8 ticks of rest.
        open(true);
        focus(sliders().get(0));
        Ui.key(262);
        Ui.tick(1);
        Ui.key(262);
        Ui.tick(8);
        Ui.key(262);
        Ui.tick(8);
        Ui.key(262);
        assertEquals(4, server().getWindSetting());
        // Ctrl+Z (key 90, modifier 2) undoes 4 to 3, then 3 to 2, then the first two presses
        // together, 2 to 0, because edits one tick apart form one step.
        int[] undone = {3, 2, 0};
        for (int wind : undone) {
            Ui.key(90, 2);
            assertEquals(wind, server().getWindSetting());
        }
        // Ctrl+Y (key 89) redoes the last undone step, bringing wind back to 2.
        Ui.key(89, 2);
        assertEquals(2, server().getWindSetting());
    }

    @Test
    void presetSlotsStoreCopyPasteDeleteLoadAndToggle() {
        open(true);
        Ui.click("pelsara.menu.props");
        Ui.click("pelsara.menu.props.role.0");
        // A left click on role 0 stores one preset of kind kindOf(0, 0).
        assertEquals(List.of(FlagPreset.kindOf(0, 0)), kinds());

        // After the right clicks and picking "2", a second preset of kind kindOf(1, 0) is stored;
        // "X" then deletes it.
        Ui.click(Ui.find("pelsara.menu.props.role.0"), 1);
        Ui.click("2");
        Ui.click(Ui.find("pelsara.menu.props.role.0"), 1);
        assertEquals(List.of(FlagPreset.kindOf(0, 0), FlagPreset.kindOf(1, 0)), kinds());
        Ui.click("X");
        assertEquals(List.of(FlagPreset.kindOf(0, 0)), kinds());

        Ui.click("pelsara.menu.props");
        // Density goes to 100 on the flag, then loading slot "1*" restores the 30 the preset held.
        dragToEnd(sliders().get(1));
        assertEquals(100, server().getStyle().density());
        Ui.click("pelsara.menu.props");
        Ui.click("1*");
        Ui.click("pelsara.menu.props.load");
        assertEquals(30, server().getStyle().density());

        Ui.click("pelsara.menu.props.time_toggle");
        // The time toggle reaches the block at once and relabels to "Time: Off".
        assertFalse(server().isTimePresetsOn());
        assertNotNull(Ui.find("Time: Off"));
    }

    private static List<Integer> kinds() {
        // Kinds are sorted so the comparison does not depend on the order presets are stored.
        return server().getPresets().stream().map(FlagPreset::kind).sorted().toList();
    }

    @Test
    void aBrightnessSlotEditsThePresetNotTheFlag() {
        open(true);
        Ui.click("pelsara.menu.props");
        // Role 1 opens a brightness editor bound to the preset: the flag stays at 50 while the day
        // preset gets 50.01.
        Ui.click("pelsara.menu.props.role.1");
        AbstractSliderButton all = sliders().get(0);
        Ui.scroll(all.m_252754_() + 5, midY(all), 1);
        Ui.click("pelsara.menu.back");
        // Back from the slot editor lands on the props page.
        assertNotNull(Ui.find("pelsara.menu.props.role.0"));
        FlagpoleBaseBlockEntity be = server();
        assertEquals(50, be.getStyle().brightness());
        FlagPreset day = be.getPresets().get(0);
        assertEquals(FlagPreset.kindOf(0, 1), day.kind());
        assertEquals(50.01, day.style().brightness());
    }

    @Test
    void theSchematicSlotCopiesAndAppliesAndTheOpenDesignerReloads() {
        open(false);
        // The schematic goes into hotbar slot 1 and is synced so the open menu shows it.
        Game.player.getInventory().setItem(1, new ItemStack(ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.get()));
        Game.syncInventory();
        Ui.click("pelsara.menu.props");
        AbstractWidget tab = Ui.find("pelsara.menu.props");
        // The panel starts 4 right of the props tab and 18 below its top; slot centres lie 8 in
        // from the menu's slot offsets, and hotbar slot k sits 18 * k right of INV_X.
        int px = tab.m_252754_() + 4, py = tab.m_252907_() + 18;
        int sx = px + FlagSettingsMenu.SCHEM_X + 8, sy = py + FlagSettingsMenu.SCHEM_Y + 8;
        int hy = py + FlagSettingsMenu.HOTBAR_Y + 8;
        // Moving the schematic from hotbar slot 1 into the schematic slot copies the settings,
        // turning menu slot 0 into a filled schematic.
        Ui.click(px + FlagSettingsMenu.INV_X + 18 + 8, hy, 0);
        Ui.click(sx, sy, 0);
        assertEquals(ModRegistry.FILLED_PURPLE_SCHEMATIC.get(), Game.player.containerMenu.f_38839_.get(0).m_7993_().m_41720_());
        Ui.click(sx, sy, 0);
        // The filled schematic is taken back out to hotbar slot 2 (offset 36 = 2 * 18).
        Ui.click(px + FlagSettingsMenu.INV_X + 36 + 8, hy, 0);

        Ui.click("pelsara.menu.adv");
        // Density is changed to 80 so that applying the schematic has something to undo.
        type("pelsara.menu.l.density", "80");
        Ui.click("pelsara.menu.back");
        assertEquals(80, server().getStyle().density());

        Ui.click("pelsara.menu.props");
        // Putting the filled schematic back applies the density 30 it copied and shows the
        // message.
        Ui.click(px + FlagSettingsMenu.INV_X + 36 + 8, hy, 0);
        Ui.click(sx, sy, 0);
        assertEquals("Flag settings applied", FlagWorld.lastMessage());
        assertEquals(30, server().getStyle().density());
        // After a tick the open designer reloads and its density slider shows the applied 30.
        Ui.tick(1);
        Ui.click("pelsara.menu.props");
        assertEquals("30.00%", sliders().get(1).m_6035_().getString());
    }
}
