// Stand-in for Minecraft's registry keys (host stand-in, not the real code).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Holds only three keys, where the game's class defines one for each registry.
 */
public final class Registries {
    /** Blocks. */
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
    /** Creative mode tabs. */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");
    public static final ResourceKey<Registry<Level>> DIMENSION = key("dimension");

    private static <T> ResourceKey<Registry<T>> key(String name) {
        return ResourceKey.registryKey(new ResourceLocation("minecraft", name));
    }

    private Registries() {}
}
