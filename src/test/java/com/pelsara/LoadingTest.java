/*
 * Checks mod loading and the wiring around it: registry entries, config files and defaults, the
 * network channel, and where the items appear in creative tabs. MethodOrderer.OrderAnnotation runs
 * the Order(1) test first, before any other test has started a game. That matters because it
 * checks config access before anything is loaded. The other tests each start a fresh game and
 * inspect the registries, the base's synced state or the tab contents.
 */
package com.pelsara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsara.block.FlagpoleBaseBlockEntity;
import com.pelsara.flag.FlagStyle;
import com.pelsara.net.MenuStatePacket;
import com.pelsara.net.PolePacket;
import com.pelsara.net.PresetsPacket;
import com.pelsara.net.TextureScalePacket;
import com.simibubi.create.AllItems;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.MutableHashedLinkedMap;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Game;
import standin.Loader;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LoadingTest {

    private static ResourceLocation id(String s) {
        return new ResourceLocation(s);
    }

    /**
     * Turns stacks into registry ids such as "create:wrench" so tab contents can be compared as
     * plain strings in order.
     */
    private static List<String> ids(Iterable<ItemStack> stacks) {
        List<String> out = new java.util.ArrayList<>();
        for (ItemStack s : stacks) out.add(ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString());
        return out;
    }

    @Test
    @Order(1)
    void loadingRegistersTheBaseItemsMenuAndBothConfigs() throws Exception {
        // Before loading, reading MAX_BLOCKS throws, while windPeriodTicks and detailBudget still
        // give values. The wind period of 3600 ticks matches the default of 180 seconds at 20
        // ticks per second.
        assertThrows(IllegalStateException.class, FlagConfig.MAX_BLOCKS::get);
        assertEquals(3600, FlagConfig.windPeriodTicks());
        assertEquals(6500, FlagClientConfig.detailBudget());

        FlagWorld.pole(1);

        assertSame(ModRegistry.FLAGPOLE_BASE.get(), ForgeRegistries.BLOCKS.getValue(id("pelsara:flagpole_base")));
        BlockItem item = assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(id("pelsara:flagpole_base")));
        assertSame(ModRegistry.FLAGPOLE_BASE.get(), item.getBlock());
        for (String s : List.of("empty_purple_schematic", "purple_schematic_and_quill", "filled_purple_schematic"))
            assertTrue(ForgeRegistries.ITEMS.containsKey(id("pelsara:" + s)), s);
        assertSame(ModRegistry.FLAGPOLE_BASE_BE.get(), ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("pelsara:flagpole_base")));
        assertSame(ModRegistry.FLAG_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(id("pelsara:flag_settings")));
        assertSame(ModRegistry.FLAGPOLE_BASE.get(), Game.block(FlagWorld.BASE));
        assertInstanceOf(FlagpoleBaseBlockEntity.class, Game.server.m_7702_(FlagWorld.BASE));
        assertInstanceOf(FlagpoleBaseBlockEntity.class, Game.client.m_7702_(FlagWorld.BASE));

        // Loading writes both config files with their defaults, so their text can be checked
        // directly.
        String server = Files.readString(Loader.configDir().resolve("pelsara-server.toml"));
        String client = Files.readString(Loader.configDir().resolve("pelsara-client.toml"));
        assertTrue(server.contains("maxBlocks = 4096") && server.contains("windPeriodSeconds = 180"), server);
        assertTrue(client.contains("detailBudget = 6500") && client.contains("animatedFlags = true"), client);
        assertEquals(4096, FlagConfig.MAX_BLOCKS.get());
        FlagConfig.WIND_PERIOD_SECONDS.set(60);
        // 60 seconds gives 1200 ticks, the same ×20 as the default.
        assertEquals(1200, FlagConfig.windPeriodTicks());
        // The default is restored because the config value is shared with later tests.
        FlagConfig.WIND_PERIOD_SECONDS.set(180);
    }

    @Test
    void theChannelCarriesAllFivePacketsToTheBase() {
        FlagWorld.pole(1);
        // Side 2 and wind 3 are sent through the settings packet. The other four packets each set
        // one field, and every value is read back from the client copy to show it reached the
        // server and was synced.
        FlagWorld.send(FlagWorld.settings(2, 3, FlagStyle.DEFAULT.density(), FlagStyle.DEFAULT.calmLean(), 50));
        FlagWorld.send(new PresetsPacket(FlagWorld.BASE, false, true, List.of()));
        FlagWorld.send(new MenuStatePacket(FlagWorld.BASE, 6, 2, 1));
        FlagWorld.send(new PolePacket(FlagWorld.BASE, true));
        FlagWorld.send(new TextureScalePacket(FlagWorld.BASE, true));

        FlagpoleBaseBlockEntity be = FlagWorld.client();
        assertEquals(3, be.getWindSetting());
        assertEquals(2, be.getSideIndex());
        assertFalse(be.isWindPresetsOn());
        assertEquals(6, be.getMenuPage());
        assertTrue(be.isPoleWithFlag());
        assertTrue(be.isTextureScale());
    }

    @Test
    void creativeItemsFollowTheirCreateCounterpartsInCreatesBaseTab() {
        Game.start(false);
        // Each mod item appears right after its Create counterpart, for example the base after the
        // mechanical bearing. No mod item lands in the building-blocks tab.
        assertEquals(List.of("create:mechanical_bearing", "pelsara:flagpole_base", "create:wrench", "create:super_glue",
                "create:empty_schematic", "pelsara:empty_purple_schematic", "create:schematic_and_quill",
                "pelsara:purple_schematic_and_quill", "create:schematic", "pelsara:filled_purple_schematic"),
                ids(Loader.tab("create:base")));
        assertTrue(ids(Loader.tab("minecraft:building_blocks")).stream().noneMatch(s -> s.startsWith("pelsara:")));
    }

    @Test
    void withoutACounterpartTheItemGoesToTheEndOfTheTab() {
        Game.start(false);
        // The map treats stacks as equal when they hold the same item. Only the quill and the
        // wrench are present, so most counterparts are missing when the event is posted on the mod
        // bus.
        MutableHashedLinkedMap<ItemStack, CreativeModeTab.TabVisibility> entries =
                new MutableHashedLinkedMap<>((a, b) -> a.m_41720_() == b.m_41720_());
        entries.put(AllItems.SCHEMATIC_AND_QUILL.asStack(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
        entries.put(AllItems.WRENCH.asStack(), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);

        FMLJavaModLoadingContext.get().getModEventBus().post(new BuildCreativeModeTabContentsEvent(
                ResourceKey.m_135785_(Registries.f_279569_, id("create:base")), entries));

        List<ItemStack> stacks = new java.util.ArrayList<>();
        entries.forEach(e -> stacks.add(e.getKey()));
        // The base follows the wrench and the two purple schematics follow the quill.
        // empty_purple_schematic goes last.
        assertEquals(List.of("create:schematic_and_quill", "pelsara:purple_schematic_and_quill",
                "pelsara:filled_purple_schematic", "create:wrench", "pelsara:flagpole_base",
                "pelsara:empty_purple_schematic"), ids(stacks));
    }
}
