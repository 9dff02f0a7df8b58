// Stand-in for Minecraft's ItemLike (host stand-in, not the real code).
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** The item form (air for blocks without one). */
    Item m_5456_();
}
