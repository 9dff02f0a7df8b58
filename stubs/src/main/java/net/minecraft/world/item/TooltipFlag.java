// Stand-in for Minecraft's TooltipFlag (host stand-in, not the real code).
package net.minecraft.world.item;

/** How a tooltip is shown; the stand-in has only the normal (not advanced) kind. */
public interface TooltipFlag {
    TooltipFlag NORMAL = new TooltipFlag() {};
}
