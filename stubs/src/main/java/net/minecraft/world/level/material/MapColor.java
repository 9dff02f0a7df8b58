// Stand-in for Minecraft's MapColor (host stand-in, not the real code).
package net.minecraft.world.level.material;

/** A block's colour on maps. */
public record MapColor(int id, int col) {
    public static final MapColor NONE = new MapColor(0, 0);
    /** Metal grey. */
    public static final MapColor f_283825_ = new MapColor(6, 0xA7A7A7);
}
