// Stand-in for Forge's config screen extension point (host stand-in, not the real code).
package net.minecraftforge.client;

import java.util.function.BiFunction;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public final class ConfigScreenHandler {
    /** What a mod registers so the mods list can open its config screen over a parent screen. */
    public record ConfigScreenFactory(BiFunction<Minecraft, Screen, Screen> screenFunction) {
    }

    private ConfigScreenHandler() {}
}
