/*
 * Checks the preset rules a PresetsPacket sends to a pole and how the client copy resolves them.
 * The rules cover which entries are kept, the limit on their number, and the choice of drawn style
 * by wind and time of day. The two booleans in the packet turn the wind rules and the time rules
 * on or off. drawn() resolves with the client's effective wind and day time, so every check goes
 * through the same path as the renderer.
 */
package com.pelsara.net;

import static com.pelsara.FlagWorld.BASE;
import static com.pelsara.FlagWorld.send;
import static com.pelsara.FlagWorld.settings;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pelsara.FlagWorld;
import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagPreset;
import com.pelsara.flag.FlagPresets;
import com.pelsara.flag.FlagStyle;
import com.pelsara.flag.FlagTransform;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import standin.Game;

class PresetsTest {

    /**
     * A preset that only sets density and x offset, for the wind kind given.
     */
    private static FlagPreset motion(int kind, double density, double dx) {
        return new FlagPreset(kind, new FlagStyle(density, -1, 0), new FlagTransform(dx, 0, 0, 0, 0, 0));
    }

    /**
     * A full style whose brightness is the same on every face; its kind is worked out from the
     * wind stage and the day or night role.
     */
    private static FlagPreset light(int stage, int role, double brightness) {
        return new FlagPreset(FlagPreset.kindOf(stage, role),
                new FlagStyle(30, -1, 0, 9, -57, 20, 13.6, brightness, FlagStyle.uniformFaces(brightness)),
                FlagTransform.IDENTITY);
    }

    /** The style the renderer would draw on the client copy now. */
    private static FlagPresets.Result drawn() {
        FlagpoleBaseBlockEntity c = FlagWorld.client();
        return c.resolve(c.getEffectiveWind(0), Game.client.m_46468_());
    }

    private static List<Integer> kinds() {
        return FlagWorld.client().getPresets().stream().map(FlagPreset::kind).toList();
    }

    @Test
    void windPresetDrivesTheDrawnFlag() {
        FlagWorld.assembled(3, 2);
        send(settings(0, 4, 30, 9, 50));
        send(new PresetsPacket(BASE, true, true, List.of(motion(3, 90, 2))));
        assertEquals(List.of(3), kinds());
        assertEquals(90, drawn().style().density());
        assertEquals(2, drawn().transform().dx());
    }

    @Test
    void oneRulePerKindInRangeSanitised() {
        FlagWorld.assembled(3, 2);
        send(new PresetsPacket(BASE, true, true, List.of(motion(3, 10, 0), motion(3, 99, 0), motion(15, 50, 0),
                motion(-1, 50, 0), light(1, FlagPreset.ROLE_NIGHT, 40), motion(2, 500, 900))));
        // Input kinds are 3, 3, 15, -1, the light rule and 2. The first 3 wins, 15 and -1 are
        // dropped as out of range, the light rule is kind 8, and kind 2 is kept.
        assertEquals(List.of(3, 8, 2), kinds());
        List<FlagPreset> kept = FlagWorld.client().getPresets();
        assertEquals(10, kept.get(0).style().density());
        // Kind 2 asked for density 500 and dx 900 and is clamped to 100 and 200.
        assertEquals(100, kept.get(2).style().density());
        assertEquals(200, kept.get(2).transform().dx(), 1e-9);
    }

    @Test
    void fifteenRulesFitAndSixteenAreRefusedWhole() {
        FlagWorld.assembled(3, 2);
        List<FlagPreset> all = new ArrayList<>();
        for (int k = 0; k < 15; k++) all.add(motion(k, 40, 0));
        send(new PresetsPacket(BASE, true, true, all));
        assertEquals(15, kinds().size());

        List<FlagPreset> tooMany = new ArrayList<>(List.of(motion(0, 70, 0)));
        tooMany.addAll(all);
        // Sixteen rules fail in DecoderException inside sendToServer, so after the tick the server
        // still has the earlier 15 and rule 0 keeps density 40, not 70.
        assertThrows(DecoderException.class, () -> WindNetwork.CHANNEL.sendToServer(new PresetsPacket(BASE, true, true, tooMany)));
        Game.tick();
        assertEquals(15, kinds().size());
        assertEquals(40, FlagWorld.client().getPresets().get(0).style().density());
    }

    @Test
    void drawnStyleFollowsWindStageAndTimeOfDay() {
        FlagWorld.assembled(3, 2);
        send(new PresetsPacket(BASE, true, true, List.of(motion(1, 20, 0), motion(3, 80, 1),
                light(1, FlagPreset.ROLE_DAY, 90), light(1, FlagPreset.ROLE_NIGHT, 10))));
        send(settings(0, 2, 30, 9, 50));
        Game.server.world.dayTime = 6000;
        // Wind setting 2 picks the density 20 rule, and at day time 6000 the day rule's brightness
        // 90 applies.
        assertEquals(20, drawn().style().density());
        assertEquals(90, drawn().style().brightness());
        Game.server.world.dayTime = 13000;
        // At 13000 neither light rule applies, and the base brightness of 50 is drawn.
        assertEquals(50, drawn().style().brightness(), 1e-9);
        Game.server.world.dayTime = 18000;
        assertEquals(10, drawn().style().brightness());
        // Wind 2.5 falls midway between the rule's 20 at wind 2 and the base 30 at wind 3, giving
        // 25.
        assertEquals(25, FlagWorld.client().resolve(2.5f, 18000).style().density(), 1e-9);

        send(settings(0, 4, 30, 9, 50));
        assertEquals(80, drawn().style().density());
        assertEquals(1, drawn().transform().dx());
        // The light rules are for wind stage 1 only, so at wind 4 night brightness stays at the
        // base 50.
        assertEquals(50, drawn().style().brightness());
        send(settings(0, 3, 30, 9, 50));
        assertEquals(30, drawn().style().density());

        List<FlagPreset> same = FlagWorld.client().getPresets();
        // With wind rules off, wind 4 gives the base density 30; with time rules off, night gives
        // the base brightness 50.
        send(new PresetsPacket(BASE, false, true, same));
        assertEquals(30, FlagWorld.client().resolve(4, 18000).style().density());
        send(new PresetsPacket(BASE, true, false, same));
        assertEquals(50, FlagWorld.client().resolve(2, 18000).style().brightness());
    }
}
