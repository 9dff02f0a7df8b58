// Stand-in for Minecraft's Items (host stand-in, not the real code).
package net.minecraft.world.item;

public final class Items {
    /** Air: the item of nothing. */
    public static final Item f_41852_ = new Item(new Item.Properties());

    private Items() {}
}
