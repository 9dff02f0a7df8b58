/*
 * Listens to every screen initialisation on the Forge bus on the client. For the video settings
 * screen only, it adds a button that opens FlagClientConfigScreen.
 */
package com.pelsara.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.VideoSettingsScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Adds a button to the top-right of the video settings screen that opens the flag config screen.
 */
@Mod.EventBusSubscriber(modid = "pelsara", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ConfigButtonEvents {

    private ConfigButtonEvents() {}

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof VideoSettingsScreen screen)) {
            return;
        }
        // The button sits 104 px left of the screen's f_96543_ and is 98 px wide, which leaves a 6
        // px gap matching the 6 px top offset. Clicking it opens the config screen with the video
        // screen as its parent.
        Button button = Button.m_253074_(Component.m_237115_("pelsara.config.button"),
                        b -> screen.getMinecraft().m_91152_(new FlagClientConfigScreen(screen)))
                .m_252987_(screen.f_96543_ - 104, 6, 98, 20)
                .m_253136_();
        event.addListener(button);
    }
}
