// Stand-in for Forge's NetworkHooks (host stand-in, not the real code).
package net.minecraftforge.network;

import io.netty.buffer.Unpooled;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import standin.Game;

public final class NetworkHooks {
    private static int containerCounter;

    /**
     * Opens a menu on the server and, through the extra data the server writes, the same menu and its
     * registered screen on the client.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.containerMenu != null) player.closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, player.getInventory(), player);
        if (menu == null) return;
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        extraDataWriter.accept(buf);
        player.containerMenu = menu;

        // client side
        Player client = Game.clientPlayer;
        Game.syncInventory();
        MenuType<?> type = menu.getType();
        AbstractContainerMenu clientMenu = type.create(containerCounter, client.getInventory(), buf);
        client.containerMenu = clientMenu;
        Screen screen = MenuScreens.create(type, clientMenu, client.getInventory(), provider.getDisplayName());
        if (screen != null) Minecraft.m_91087_().m_91152_(screen);
    }

    private NetworkHooks() {}
}
