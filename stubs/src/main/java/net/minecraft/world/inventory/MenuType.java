// Stand-in for Minecraft's MenuType (host stand-in, not the real code).
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) { this.factory = factory; }

    /** Builds the client's menu from the extra data the server wrote when it opened the menu. */
    public T create(int windowId, Inventory inv, FriendlyByteBuf extraData) {
        return factory.create(windowId, inv, extraData);
    }
}
