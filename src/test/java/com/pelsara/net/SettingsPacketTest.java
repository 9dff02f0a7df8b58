/*
 * Sends settings packets for a flagpole base through FlagWorld and reads back the server or client
 * block entity. The tests check that values copy to the client and are clamped into range, and
 * that short face arrays are filled in. They also check that the side moves only while the flag is
 * disassembled, that some edits switch presets off, and that packets for an unloaded or replaced
 * base are dropped.
 */
package com.pelsara.net;

import static com.pelsara.FlagWorld.BASE;
import static com.pelsara.FlagWorld.send;
import static com.pelsara.FlagWorld.settings;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.FlagWorld;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;

import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.Test;
import standin.Game;

class SettingsPacketTest {

    private static double[] faces(double v) {
        return FlagStyle.uniformFaces(v);
    }

    @Test
    void designerSettingsReachTheClientCopy() {
        FlagWorld.pole(4);
        send(settings(2, 3, 80, 20, 70));
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        assertEquals(Direction.SOUTH, c.getAttachSide());
        assertEquals(3, c.getWindSetting());
        assertEquals(80, c.getStyle().density());
        assertEquals(20, c.getStyle().calmLean());
        assertEquals(70, c.getStyle().brightness());
        assertArrayEquals(faces(70), c.getStyle().faceBrightness());
    }

    @Test
    void outOfRangeValuesAreClamped() {
        FlagWorld.pole(4);
        // Every value is out of range, and the expectations show where each one lands: side 9 ends
        // as index 4, wind 9 as 5, density 150 as 100, weight -7 as -1, the NaN as 0 folds, calm
        // offset -500 as -150 and brightness -5 as 0.
        send(new SettingsPacket(BASE, 9, 9, 150, -7, Double.NaN, 55, -500, 200, 95, -5,
                new double[] {300, 50, 50, 50, 50, 50}, 0, 0, 0, 370, 0, 0, -1, 50, 0.01, 1, false, 120, faces(50)));
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        FlagStyle s = c.getStyle();
        assertEquals(4, c.getSideIndex());
        assertEquals(5, c.getWindSetting());
        assertEquals(100, s.density());
        assertEquals(-1, s.weight());
        assertEquals(0, s.folds());
        assertEquals(40, s.calmLean());
        assertEquals(-150, s.calmOffset());
        assertEquals(100, s.calmDrop());
        assertEquals(80, s.thicknessPx());
        assertEquals(0, s.brightness());
        assertEquals(100, s.faceBrightness()[0]);
        assertEquals(0, s.tipDroop());
        assertEquals(100, s.poleBrightness());
        FlagTransform t = c.getTransform();
        assertEquals(10, t.rx(), 1e-9);
        assertEquals(10, t.su());
        assertEquals(0.1, t.sv());
    }

    @Test
    void shortFaceArraysArePaddedWithTheBrightness() {
        FlagWorld.pole(4);
        // Two face values and a null pole array: faces 3 to 6 are padded with the brightness 70,
        // and the pole faces are built from the pole brightness 30.
        send(new SettingsPacket(BASE, 0, 0, 30, -1, 0, 9, -57, 20, 13.6, 70, new double[] {10, 20},
                0, 0, 0, 0, 0, 0, 50, 1, 1, 1, false, 30, null));
        FlagStyle s = FlagWorld.client().getStyle();
        assertArrayEquals(new double[] {10, 20, 70, 70, 70, 70}, s.faceBrightness());
        assertArrayEquals(faces(30), s.poleFaceBrightness());
    }

    @Test
    void sideChangesOnlyWhileDisassembled() {
        FlagWorld.assembled(3, 2);
        // While the flag is assembled, side 2 is ignored and the side stays NORTH, but the wind
        // setting in the same packet still applies.
        send(settings(2, 4, 30, 9, 50));
        assertEquals(Direction.NORTH, FlagWorld.client().getAttachSide());
        assertEquals(4, FlagWorld.client().getWindSetting());
        // Using the base from above disassembles the flag, and after that the same packet moves
        // the side to SOUTH.
        Game.use(BASE, Direction.UP);
        send(settings(2, 4, 30, 9, 50));
        assertFalse(FlagWorld.client().isAssembled());
        assertEquals(Direction.SOUTH, FlagWorld.client().getAttachSide());
    }

    @Test
    void manualMotionOrBrightnessEditSwitchesTheMatchingPresetsOff() {
        FlagWorld.assembled(3, 2);
        send(settings(0, 3, 30, 40, 50));
        FlagStyle wind = new FlagStyle(90, -1, 0);
        FlagStyle day = new FlagStyle(30, -1, 0, 9, -57, 20, 13.6, 95, faces(95));
        send(new PresetsPacket(BASE, true, true, List.of(new FlagPreset(2, wind, FlagTransform.IDENTITY),
                new FlagPreset(FlagPreset.kindOf(2, FlagPreset.ROLE_DAY), day, FlagTransform.IDENTITY))));
        // Changing only calm lean (40 to 55) leaves wind presets on, so the resolved density is
        // still the preset's 90.
        send(settings(0, 3, 30, 55, 50));
        assertTrue(FlagWorld.client().isWindPresetsOn());
        assertEquals(90, FlagWorld.client().resolve(3, 6000).style().density());

        // A density edit switches wind presets off but not time presets, so the result mixes the
        // set density 60 with the day preset's brightness 95.
        send(settings(0, 3, 60, 40, 50));
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        assertFalse(c.isWindPresetsOn());
        assertTrue(c.isTimePresetsOn());
        assertEquals(60, c.resolve(3, 6000).style().density());
        assertEquals(95, c.resolve(3, 6000).style().brightness());

        // A brightness edit then switches time presets off too, and the value that was set shows
        // through.
        send(settings(0, 3, 60, 40, 65));
        assertFalse(FlagWorld.client().isTimePresetsOn());
        assertEquals(65, FlagWorld.client().resolve(3, 6000).style().brightness());
    }

    @Test
    void packetForAnUnloadedOrMissingBaseChangesNothing() {
        FlagWorld.pole(4);
        // A packet sent while BASE is unloaded is dropped: the server copy keeps wind 0 after BASE
        // is loaded again.
        Game.setLoaded(BASE, false);
        send(settings(2, 3, 80, 9, 50));
        Game.setLoaded(BASE, true);
        assertEquals(0, FlagWorld.server().getWindSetting());
        // With another block at BASE there is no flagpole entity, and the packet leaves that block
        // in place.
        Game.setBlock(BASE, Blocks.f_50069_.m_49966_());
        send(settings(2, 3, 80, 9, 50));
        assertEquals(Blocks.f_50069_, Game.block(BASE));
    }

    @Test
    void textureScaleToggleReachesTheClientCopy() {
        FlagWorld.assembled(3, 2);
        send(new TextureScalePacket(BASE, true));
        assertTrue(FlagWorld.server().isTextureScale());
        assertTrue(FlagWorld.client().isTextureScale());
        // A change made only on the client copy does not stick; only the next packet turns the
        // setting off.
        FlagWorld.client().setTextureScale(false);
        assertTrue(FlagWorld.client().isTextureScale());
        send(new TextureScalePacket(BASE, false));
        assertFalse(FlagWorld.client().isTextureScale());
    }
}
