/*
 * Checks the Ponder scenes that Ponder.show returns for each item id. It checks which scenes each
 * item gets and in what order, what the first scene holds, and two timing and layout rules that
 * every scene of the flagpole base must keep. Each test calls Game.start(false) before it asks for
 * scenes.
 */
package com.pelsara.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.simibubi.create.AllItems;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.Ponder;
import standin.Ponder.Scene;

class PonderTest {

    /**
     * Reduces scenes to their ids so that a whole list, in order, can be compared in one
     * assertion.
     */
    private static List<String> ids(List<Scene> scenes) {
        return scenes.stream().map(s -> s.id).toList();
    }

    @Test
    void theBaseShowsBothScenesRecordedFromFlagScenes() {
        Game.start(false);
        List<Scene> scenes = Ponder.show("pelsara:flagpole_base");
        // List equality depends on order, so "flag_basics" has to come before "schematic_copy".
        assertEquals(List.of("flag_basics", "schematic_copy"), ids(scenes));
        Scene basics = scenes.get(0);
        assertEquals("Building a flag", basics.title);
        assertEquals("pelsara:flag_basics", basics.schematic.toString());
        assertEquals(4, basics.keyframes.size());
        assertEquals("Place the Flagpole Base on the ground", basics.texts.get(0).text);
        // Only the last control of the scene is checked, and it has to be a right click holding
        // the Create wrench.
        Scene.Control wrench = basics.controls.get(basics.controls.size() - 1);
        assertTrue(wrench.rightClick && wrench.item.m_150930_(AllItems.WRENCH.get()));
        assertTrue(basics.finished && scenes.get(1).finished);
        assertEquals("Copying flag settings", scenes.get(1).title);
    }

    @Test
    void eachSchematicItemShowsOnlyTheCopySceneAndOtherItemsNone() {
        Game.start(false);
        for (String item : List.of("empty_purple_schematic", "purple_schematic_and_quill", "filled_purple_schematic")) {
            List<Scene> scenes = Ponder.show("pelsara:" + item);
            assertEquals(List.of("schematic_copy"), ids(scenes), item);
            assertEquals("pelsara:schematic_copy", scenes.get(0).schematic.toString());
        }
        // An item with no scenes gives an empty list rather than null.
        assertEquals(List.of(), Ponder.show("create:wrench"));
    }

    @Test
    void everyTextEndsBeforeTheNextKeyframeAndEverySectionStaysOnThePlate() {
        Game.start(false);
        for (Scene s : Ponder.show("pelsara:flagpole_base")) {
            // The scene length is added as a last boundary, so a text after the final keyframe is
            // checked against the end of the scene; findFirst finds the nearest boundary only if
            // the keyframes are in ascending order.
            List<Integer> ends = new ArrayList<>(s.keyframes);
            ends.add(s.ticks);
            for (Scene.Text t : s.texts) {
                // Example: keyframes 20 and 60 with 100 ticks; a text at 25 lasting 30 gets next =
                // 60 and passes because 55 <= 60. A text that starts at or after the last boundary
                // has no next boundary, so orElseThrow fails the test.
                int next = ends.stream().filter(k -> k > t.at).findFirst().orElseThrow();
                assertTrue(t.at + t.duration <= next, s.id + ": \"" + t.text + "\" runs into tick " + next);
            }
            for (Scene.Section sec : s.sections) {
                for (BlockPos p : sec.positions()) {
                    // The plate is half-open on x and z, from basePlateX up to but not including
                    // basePlateX + basePlateSize.
                    assertTrue(p.m_123341_() >= s.basePlateX && p.m_123341_() < s.basePlateX + s.basePlateSize
                            && p.m_123343_() >= s.basePlateZ && p.m_123343_() < s.basePlateZ + s.basePlateSize, s.id + " " + p);
                }
            }
        }
    }
}
