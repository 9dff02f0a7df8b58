// Stand-in for Minecraft's SoundType (host stand-in, not the real code).
package net.minecraft.world.level.block;

/** The sounds of a block, reduced to their volume and pitch. */
public record SoundType(String name, float volume, float pitch) {
    public static final SoundType STONE = new SoundType("stone", 1f, 1f);
    /** Metal. */
    public static final SoundType f_56736_ = new SoundType("metal", 1f, 1f);
}
