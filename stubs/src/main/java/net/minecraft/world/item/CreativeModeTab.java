// Stand-in for Minecraft's CreativeModeTab (host stand-in, not the real code).
package net.minecraft.world.item;

/** A creative inventory tab; its contents are built by the loader's tab events. */
public class CreativeModeTab {
    public enum TabVisibility { PARENT_AND_SEARCH_TABS }
}
