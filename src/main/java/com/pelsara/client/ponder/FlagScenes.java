/*
 * Builds the two Ponder scenes named by the plugin. Each method lays a 5x5 base plate, reveals
 * sections of the scene world, and then alternates overlay hints with idle pauses, adding a
 * keyframe before every step after the first. Timings are in ticks. Each text is shown for less
 * time than the idle that follows it, so the next step starts on a cleared overlay.
 */
package com.pelsara.client.ponder;

import com.pelsara.ModRegistry;
import com.simibubi.create.AllItems;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;

final class FlagScenes {

    private FlagScenes() {}

    /**
     * Five steps: the base, the pole, the glued flag blocks, the assembly click and the wrench
     * menu. Steps two to five can be jumped to through their keyframes.
     */
    static void basics(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("flag_basics", "Building a flag");
        // The plate starts at the origin, so every x and z used below falls inside 0..4.
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        // This short pause lets the plate appear before the first section drops in.
        scene.idle(5);

        // The base sits on the plate's top layer. The pole rises above it in the same column, and
        // the flag extends toward +x.
        BlockPos base = new BlockPos(1, 1, 2);

        // step 1: place the flagpole base
        scene.world().showSection(util.select().position(1, 1, 2), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Place the Flagpole Base on the ground")
                .pointAt(util.vector().topOf(base))
                .placeNearTarget();
        scene.idle(80);

        // step 2: build a pole from any blocks
        scene.addKeyframe();
        // The pole covers three blocks, from y 2 to 4, directly above the base.
        scene.world().showSection(util.select().fromTo(1, 2, 2, 1, 4, 2), Direction.DOWN);
        scene.idle(10);
        scene.overlay().showText(70)
                .text("Build the flagpole above it from any blocks")
                .pointAt(util.vector().centerOf(new BlockPos(1, 3, 2)))
                .placeNearTarget();
        scene.idle(80);

        // step 3: attach the flag blocks and glue it all together
        scene.addKeyframe();
        // The flag spans x 2..4 and y 3..4 in the pole's z, which is six blocks starting one block
        // past the pole on its +x side.
        scene.world().showSection(util.select().fromTo(2, 3, 2, 4, 4, 2), Direction.WEST);
        scene.idle(10);
        // The glue hint points at the flag block touching the pole and lasts as long as the text
        // beside it.
        scene.overlay().showControls(util.vector().centerOf(new BlockPos(2, 3, 2)), Pointing.DOWN, 90)
                .rightClick()
                .withItem(AllItems.SUPER_GLUE.asStack());
        scene.overlay().showText(90)
                .text("Put the flag blocks on one side of the pole, in any shape. Glue them to each other and to the pole with Super Glue")
                .pointAt(util.vector().centerOf(new BlockPos(3, 3, 2)))
                .placeNearTarget();
        scene.idle(100);

        // step 4: right-click with an empty hand to make it wave
        scene.addKeyframe();
        // No item is attached, so the hint shows a bare right-click, which matches the empty-hand
        // rule in the text.
        scene.overlay().showControls(util.vector().topOf(base), Pointing.DOWN, 60).rightClick();
        scene.idle(10);
        scene.overlay().showText(100)
                .text("Right-click the base with an empty hand to assemble the flag. The blocks turn into cloth that waves in the wind. Click again to take it apart")
                .pointAt(util.vector().topOf(base))
                .placeNearTarget();
        scene.idle(110);

        // step 5: open the settings menu
        scene.addKeyframe();
        scene.overlay().showControls(util.vector().topOf(base), Pointing.DOWN, 60).rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(10);
        scene.overlay().showText(80)
                .text("Right-click the base with a Wrench to open the settings menu")
                .pointAt(util.vector().topOf(base))
                .placeNearTarget();
        scene.idle(90);
        scene.markAsFinished();
    }

    /**
     * Three steps: open the source flag's menu, copy its settings, then paste them into a second
     * flag.
     */
    static void schematicCopy(SceneBuilder scene, SceneBuildingUtil util) {
        scene.title("schematic_copy", "Copying flag settings");
        scene.configureBasePlate(0, 0, 5);
        scene.showBasePlate();
        scene.idle(5);

        // The whole 5x4x5 region appears at once, so both flagpoles are present from the start.
        scene.world().showSection(util.select().fromTo(0, 1, 0, 4, 4, 4), Direction.DOWN);
        scene.idle(15);

        // The source and target bases lie at opposite z edges of the plate, on the same layer.
        BlockPos from = new BlockPos(0, 1, 0);
        BlockPos to = new BlockPos(0, 1, 4);

        // step 1: open the configured flag's menu and show the schematic slot
        scene.overlay().showControls(util.vector().topOf(from), Pointing.DOWN, 60).rightClick()
                .withItem(AllItems.WRENCH.asStack());
        scene.idle(10);
        scene.overlay().showText(90)
                .text("Open the menu of the configured flagpole and go to the Properties page. The schematic slot is there")
                .pointAt(util.vector().topOf(from))
                .placeNearTarget();
        scene.idle(100);

        // step 2: copy the settings into a quill + schematic
        scene.addKeyframe();
        // Same spot as the wrench hint, but now holding the quill item to show what goes into the
        // slot.
        scene.overlay().showControls(util.vector().topOf(from), Pointing.DOWN, 60).rightClick()
                .withItem(new ItemStack(ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.get()));
        scene.idle(10);
        scene.overlay().showText(90)
                .text("Put a Schematic and Quill into the slot: it copies every setting of this flagpole")
                .pointAt(util.vector().topOf(from))
                .placeNearTarget();
        scene.idle(120);

        // step 3: paste into another flag's menu
        scene.addKeyframe();
        // The filled schematic is shown only at the target base, after the copy step.
        scene.overlay().showControls(util.vector().topOf(to), Pointing.DOWN, 60).rightClick()
                .withItem(new ItemStack(ModRegistry.FILLED_PURPLE_SCHEMATIC.get()));
        scene.idle(10);
        scene.overlay().showText(110)
                .text("Put the Filled Purple Schematic into the slot of another flagpole to apply all copied settings. The schematic is not used up")
                .pointAt(util.vector().topOf(to))
                .placeNearTarget();
        scene.idle(120);
        scene.markAsFinished();
    }
}
