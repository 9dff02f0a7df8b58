/*
 * Wires up the mod's client side on the mod event bus at startup. It registers the flagpole base
 * renderer, the flag settings screen for FLAG_MENU, a ponder plugin, a config screen for the mods
 * list and the FlagGpu shaders. It also adds a reload listener that clears the renderer's cache.
 */
package com.pelsara.client;

import com.pelsara.ModRegistry;
import com.pelsara.client.ponder.FlagPonderPlugin;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * This subscription is client-only, so none of these handlers runs on a dedicated server.
 */
@Mod.EventBusSubscriber(modid = "pelsara", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientEvents {

    private ClientEvents() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(ModRegistry.FLAGPOLE_BASE_BE.get(), FlagpoleBaseRenderer::new);
    }

    @SubscribeEvent
    public static void clientSetup(FMLClientSetupEvent event) {
        // The screen factory and the ponder plugin go through enqueueWork, which runs them on the
        // main thread after the parallel setup phase. The config extension point, by contrast, is
        // registered directly.
        event.enqueueWork(() -> MenuScreens.m_96206_(ModRegistry.FLAG_MENU.get(),
                (menu, inv, title) -> new FlagSettingsScreen(menu, inv, title)));
        event.enqueueWork(() -> PonderIndex.addPlugin(new FlagPonderPlugin()));
        // Config button in the mods list opens our config screen.
        ModLoadingContext.get().registerExtensionPoint(
                ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new FlagClientConfigScreen(parent)));
    }

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) {
        FlagGpu.registerShaders(event);
    }

    /**
     * The cast picks the single-method listener type for the lambda, so the renderer cache is
     * cleared on every resource reload.
     */
    @SubscribeEvent
    public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
        // Drop the renderer's cache whenever resources reload.
        event.registerReloadListener((ResourceManagerReloadListener) rm -> FlagpoleBaseRenderer.clearCache());
    }
}
