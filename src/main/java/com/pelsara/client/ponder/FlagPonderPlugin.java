/*
 * Registers the Ponder scenes under the "pelsara" id. The flagpole base gets both the
 * flag-building and the settings-copy storyboards. The three purple schematic items share only the
 * settings-copy one, so each item's Ponder screen links to the scene that shows it in use.
 */
package com.pelsara.client.ponder;

import com.pelsara.ModRegistry;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;

/**
 * Attaches the flag scenes to the base block and the purple schematic items under the "pelsara"
 * id.
 */
public class FlagPonderPlugin implements PonderPlugin {

    @Override
    public String getModId() {
        return "pelsara";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        helper.forComponents(ModRegistry.FLAGPOLE_BASE.getId())
                .addStoryBoard("flag_basics", FlagScenes::basics)
                .addStoryBoard("schematic_copy", FlagScenes::schematicCopy);
        // Reuses the same scene method as above, so the base and the schematics play one copy
        // scene.
        helper.forComponents(
                        ModRegistry.EMPTY_PURPLE_SCHEMATIC.getId(),
                        ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.getId(),
                        ModRegistry.FILLED_PURPLE_SCHEMATIC.getId())
                .addStoryBoard("schematic_copy", FlagScenes::schematicCopy);
    }
}
