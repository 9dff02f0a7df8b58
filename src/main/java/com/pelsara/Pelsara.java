/*
 * Mod entry point: the constructor hooks the registries into the mod bus and adds the creative-tab
 * listener. It queues WindNetwork registration for common setup and registers the server and
 * client config specs. addCreative acts only on the tab keyed create:base. For each mod item it
 * looks up an anchor stack by registry id and inserts the item after it, or adds it unpositioned
 * when no anchor is in the tab.
 */
package com.pelsara;

import com.pelsara.net.WindNetwork;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

@Mod(Pelsara.MODID)
public class Pelsara {

    /**
     * Namespace used by every deferred register and the config files.
     */
    public static final String MODID = "pelsara";
    public Pelsara() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ModRegistry.register(bus);
        bus.addListener(this::addCreative);
        // enqueueWork defers the network registration to the main thread after the parallel setup
        // phase.
        bus.addListener((FMLCommonSetupEvent e) -> e.enqueueWork(WindNetwork::register));

        // A server config and the client-only rendering settings.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, FlagConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, FlagClientConfig.SPEC);
    }

    // ---- Creative-tab placement ----

    private static final ResourceKey<CreativeModeTab> CREATE_BASE_TAB =
            ResourceKey.m_135785_(Registries.f_279569_,
                    new ResourceLocation("create", "base"));

    /** Places our items next to their Create counterparts in Create's base tab; anything without a counterpart goes to the end of the tab. */
    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // The event fires once per creative tab; every other tab is left untouched.
        if (!CREATE_BASE_TAB.equals(event.getTabKey())) {
            return;
        }

        putAfter(event, ModRegistry.FLAGPOLE_BASE_ITEM.get(),
                findStack(event, new ResourceLocation("create", "mechanical_bearing")));
        putAfter(event, ModRegistry.EMPTY_PURPLE_SCHEMATIC.get(),
                findStack(event, new ResourceLocation("create", "empty_schematic")));
        putAfter(event, ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.get(),
                findStack(event, new ResourceLocation("create", "schematic_and_quill")));

        // Filled schematic: next to Create's written schematic if the tab has one, otherwise
        // next to our purple schematic and quill.
        ItemStack filledAnchor = findStack(event, new ResourceLocation("create", "schematic"));
        // This lookup depends on the purple schematic and quill having been placed above,
        // otherwise it would not be in the entries yet.
        if (filledAnchor == null) {
            filledAnchor = findStack(event, ModRegistry.PURPLE_SCHEMATIC_AND_QUILL.getId());
        }
        putAfter(event, ModRegistry.FILLED_PURPLE_SCHEMATIC.get(), filledAnchor);
    }

    /**
     * Returns the first tab entry holding the item, or null when the id is unknown, resolves to
     * air, or the item is not in this tab.
     */
    private static ItemStack findStack(BuildCreativeModeTabContentsEvent event, ResourceLocation id) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null || item == Items.f_41852_) {
            return null; // unknown to the registry or air
        }
        for (Map.Entry<ItemStack, CreativeModeTab.TabVisibility> e : event.getEntries()) {
            if (e.getKey().m_150930_(item)) {
                return e.getKey();
            }
        }
        return null;
    }

    private static void putAfter(BuildCreativeModeTabContentsEvent event,
                                 Item item, ItemStack anchor) {
        // Without an anchor the item is added the plain way instead of at a position.
        if (anchor == null) {
            event.m_246326_(item);
            return;
        }
        // The new stack shows both in the tab itself and in search.
        event.getEntries().putAfter(anchor, new ItemStack(item), CreativeModeTab.TabVisibility.PARENT_AND_SEARCH_TABS);
    }
}
