// Stand-in for Minecraft's SoundEvent (host stand-in, not the real code).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by its id. */
public record SoundEvent(ResourceLocation location) {
}
