// Stand-in for Minecraft's hit result (host stand-in, not the real code).
package net.minecraft.world.phys;

/** What the crosshair points at. */
public abstract class HitResult {
    public abstract Type m_6662_();

    public enum Type { MISS, BLOCK, ENTITY }
}
